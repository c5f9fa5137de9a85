/*
 * Assigning items swaps the list at once, then dispatches DiffUtil's comparison of the old list
 * against the new one. The adapter thus notifies insertions, removals, moves and changes instead
 * of refreshing everything. The diff is computed on the calling thread.
 */
package com.vk.im.ui.views.adapter_delegate

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** A list adapter whose new items are diffed against the shown ones, so only changed rows are rebound. */
abstract class DiffAdapter<T, VH : RecyclerView.ViewHolder>(private val diffCallback: DiffUtil.ItemCallback<T>) : RecyclerView.Adapter<VH>() {

    var items: List<T> = emptyList()
        set(value) {
            val old = field
            // The field is set before dispatching, so rebinds caused by the notifications read the
            // new list.
            field = value
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = old.size
                override fun getNewListSize() = value.size
                // Items must not be null: the !! throws on a null item.
                override fun areItemsTheSame(oldPos: Int, newPos: Int) = diffCallback.areItemsTheSame(old[oldPos]!!, value[newPos]!!)
                override fun areContentsTheSame(oldPos: Int, newPos: Int) = diffCallback.areContentsTheSame(old[oldPos]!!, value[newPos]!!)
                override fun getChangePayload(oldPos: Int, newPos: Int) = diffCallback.getChangePayload(old[oldPos]!!, value[newPos]!!)
            }).dispatchUpdatesTo(this)
        }

    fun getItem(position: Int): T = items[position]

    override fun getItemCount() = items.size
}
