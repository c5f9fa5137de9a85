/*
 * Gives any int collection isEmpty and join on top of size and iteration.
 */
package com.vk.im.engine.utils.collection

/** A collection of ints. */
interface IntCollection : Iterable<Int> {
    fun size(): Int

    fun isEmpty(): Boolean = size() == 0

    fun join(separator: String): String = joinToString(separator)
}
