package com.vk.lists

/** The items that a SimpleAdapter shows. */
class ListDataSet<T> {
    private val list = ArrayList<T>()

    fun items(): List<T> = list

    fun add(item: T) {
        list.add(item)
    }

    fun size(): Int = list.size

    fun get(index: Int): T = list[index]
}
