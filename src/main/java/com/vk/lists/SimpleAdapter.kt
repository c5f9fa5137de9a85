/*
 * Keeps items in a ListDataSet; each append calls notifyDataSetChanged, so the RecyclerView
 * rebinds every visible row rather than one.
 */
package com.vk.lists

import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView adapter over a list of items. */
abstract class SimpleAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    val dataSet = ListDataSet<T>()

    fun addItem(item: T) {
        dataSet.add(item)
        notifyDataSetChanged()
    }

    fun itemAt(index: Int): T = dataSet.get(index)

    override fun getItemCount(): Int = dataSet.size()
}
