/*
 * Builds, through its Builder, a RecyclerView adapter that inflates one row layout per item and
 * lets a Binder fill it. A tap goes to the optional ClickListener first and then to afterClick.
 * Items are replaced whole by setItems, which redraws the full list.
 */
package com.vk.core.dialogs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The list of a modal sheet: each item in the row [layout], filled by the [binder]; taps go to the listener. */
class ModalAdapter<T> private constructor(
    private val layout: Int,
    private val inflater: LayoutInflater,
    private val binder: Binder<T>,
    private val clickListener: ClickListener<T>?
) : RecyclerView.Adapter<ModalAdapter.Holder>() {

    interface Binder<T> {
        fun bind(view: View, item: T)
    }

    interface ClickListener<T> {
        fun onClick(view: View, item: T, position: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var items: List<T> = emptyList()

    /** Runs after a tap's listener; the sheet that shows the list closes itself so. */
    var afterClick: (() -> Unit)? = null

    /**
     * Replaces the list without diffing; the list passed in is kept as given, not copied.
     */
    fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(inflater.inflate(layout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        binder.bind(holder.itemView, item)
        // The listener is set anew on every bind, so it captures the item and position of this
        // bind.
        holder.itemView.setOnClickListener {
            clickListener?.onClick(it, item, position)
            afterClick?.invoke()
        }
    }

    class Builder<T> {
        private var layout = 0
        private var inflater: LayoutInflater? = null
        private var binder: Binder<T>? = null
        private var clickListener: ClickListener<T>? = null

        fun setLayout(layout: Int, inflater: LayoutInflater) = apply {
            this.layout = layout
            this.inflater = inflater
        }

        fun setBinder(binder: Binder<T>) = apply { this.binder = binder }

        fun setClickListener(listener: ClickListener<T>) = apply { clickListener = listener }

        /**
         * Throws a NullPointerException when setLayout or setBinder was never called; the click
         * listener may stay null.
         */
        fun build() = ModalAdapter(layout, inflater!!, binder!!, clickListener)
    }
}
