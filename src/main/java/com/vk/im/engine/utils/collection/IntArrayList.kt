/*
 * Wraps an ArrayList that copies the given values, so later changes to the source collection don't
 * reach this list.
 */
package com.vk.im.engine.utils.collection

/** An ordered list of ints. */
class IntArrayList(values: Collection<Int> = emptyList()) : IntCollection {

    private val values = ArrayList(values)

    fun add(value: Int) {
        values.add(value)
    }

    fun get(index: Int): Int = values[index]

    override fun size(): Int = values.size

    override fun iterator(): Iterator<Int> = values.iterator()
}
