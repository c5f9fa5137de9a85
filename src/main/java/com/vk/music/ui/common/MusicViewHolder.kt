package com.vk.music.ui.common

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list row of the music screens, inflated from [layoutRes]; [onBind] shows the item bound. */
abstract class MusicViewHolder<T>(layoutRes: Int, parent: ViewGroup, @Suppress("UNUSED_PARAMETER") forProfile: Boolean = false) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)) {

    val ctx: Context get() = itemView.context

    var boundItem: T? = null
        private set

    fun bind(item: T, position: Int) {
        boundItem = item
        onBind(item)
    }

    abstract fun onBind(item: T)
}
