package com.vk.im.ui.views.adapter_delegate

import android.view.ViewGroup

/** Creates the holders of one view type of a list and tells which items are of that type. */
abstract class ViewTypeDelegate<T : ListItem> {
    abstract fun onCreateViewHolder(parent: ViewGroup): ListItemViewHolder<T>
    abstract fun isForItem(listItem: ListItem): Boolean
}
