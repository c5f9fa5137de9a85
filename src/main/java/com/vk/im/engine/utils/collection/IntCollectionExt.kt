/*
 * Builds int collections; intSetOf drops duplicates, so 1, 2, 1 gives 1, 2.
 */
package com.vk.im.engine.utils.collection

object IntCollectionExt {

    @JvmStatic
    fun intSetOf(vararg values: Int) = IntSet(values.toList())

    @JvmStatic
    fun toIntArrayList(values: Collection<Int>) = IntArrayList(values)
}
