package com.vk.im.engine.utils.collection

/** A set of ints, in the order they were added. */
class IntSet(values: Collection<Int> = emptyList()) : IntCollection {

    private val values = LinkedHashSet(values)

    fun contains(value: Int) = value in values

    fun isNotEmpty() = values.isNotEmpty()

    override fun size(): Int = values.size

    override fun iterator(): Iterator<Int> = values.iterator()

    override fun equals(other: Any?) = other is IntSet && values == other.values

    override fun hashCode() = values.hashCode()
}
