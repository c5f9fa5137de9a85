package com.vk.music.ui.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list row of the music screens (its view, or inflated from a layout); [bind] shows the item bound. */
abstract class MusicViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    constructor(layoutRes: Int, parent: ViewGroup, @Suppress("UNUSED_PARAMETER") forProfile: Boolean = false) :
            this(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

    val ctx: Context get() = itemView.context

    var boundItem: T? = null
        private set

    fun getContext(): Context = ctx

    fun getItem(): T? = boundItem

    fun bind(item: T, position: Int) {
        boundItem = item
        bind(item)
    }

    fun bindItem(item: T, position: Int) = bind(item, position)

    open fun bind(item: T) = onBind(item)

    open fun onBind(item: T) {}
}
