package com.vk.core.ui.viewpool

import androidx.recyclerview.widget.RecyclerView

/** Hands out one view pool that the nested lists of the same kind share. */
class VkViewPoolProvider {
    val pool by lazy { RecyclerView.RecycledViewPool() }
}
