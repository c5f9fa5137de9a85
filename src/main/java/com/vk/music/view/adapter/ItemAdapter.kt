/*
 * Builds a RecyclerView adapter for lists that use a single layout. The Builder collects the
 * inflater, layout, factory, optional click listener and view type. Each new row asks the factory
 * once for its ViewRefs, and every bind hands those refs back together with the item. ViewRefs
 * finds a view by its class, so it can tell apart only one stored view per type.
 */
package com.vk.music.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The views a row keeps, found by type. */
class ViewRefs {
    val views = ArrayList<View>()

    fun put(view: View) {
        views.add(view)
    }

    /**
     * Returns the first stored view that is a V, in the order the views were put. It throws
     * NoSuchElementException if there is none.
     */
    inline fun <reified V : View> get(): V = views.first { it is V } as V
}

/** A row: its [ViewRefs] made once by the factory, bound to each item. */
class ItemViewHolder<T>(view: View, private val factory: Factory<T>, private val clickListener: ClickListener<T>?) :
        RecyclerView.ViewHolder(view) {
    private val refs = factory.createRefs(view)

    interface Factory<T> {
        fun createRefs(view: View): ViewRefs

        fun bind(refs: ViewRefs, item: T, position: Int)
    }

    interface ClickListener<T> {
        fun onItemClick(v: View, item: T, position: Int)
    }

    fun bind(item: T, position: Int) {
        factory.bind(refs, item, position)
        // Set again on every bind, so the listener always gets the item and position of the latest
        // bind.
        itemView.setOnClickListener { clickListener?.onItemClick(it, item, position) }
    }
}

/** Rows of one layout for a list of items. */
class ItemAdapter<T> private constructor(private val builder: Builder<T>) : RecyclerView.Adapter<ItemViewHolder<T>>() {
    private var items: List<T> = emptyList()

    fun setItems(items: List<T>) {
        this.items = items
        // Keeps the given list by reference and redraws every row. Later changes made to a mutable
        // list passed in are not announced to the adapter.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = builder.viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ItemViewHolder(builder.inflater.inflate(builder.layoutRes, parent, false), builder.factory!!, builder.clickListener)

    override fun onBindViewHolder(holder: ItemViewHolder<T>, position: Int) = holder.bind(items[position], position)

    class Builder<T>(val inflater: LayoutInflater) {
        var layoutRes = 0
        var factory: ItemViewHolder.Factory<T>? = null
        var clickListener: ItemViewHolder.ClickListener<T>? = null
        var viewType = 0

        fun setLayoutRes(res: Int) = apply { layoutRes = res }

        fun setViewHolderFactory(factory: ItemViewHolder.Factory<T>) = apply { this.factory = factory }

        fun setClickListener(listener: ItemViewHolder.ClickListener<T>) = apply { clickListener = listener }

        fun setViewType(type: Int) = apply { viewType = type }

        fun build() = ItemAdapter(this)
    }
}
