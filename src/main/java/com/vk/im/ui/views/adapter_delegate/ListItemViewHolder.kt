package com.vk.im.ui.views.adapter_delegate

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A view holder that shows one item of type [T]. */
abstract class ListItemViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T)
}
