package com.vk.core.extensions

import android.util.SparseArray

/** Puts all of [other]'s entries into this array. */
fun <T> SparseArray<T>.addAll(other: SparseArray<T>) {
    for (i in 0 until other.size()) put(other.keyAt(i), other.valueAt(i))
}

/** The array's values in key order. */
fun <T> SparseArray<T>.values(): List<T> = (0 until size()).map { valueAt(it) }

object SparseArrayExt {
    @JvmStatic
    fun <T> emptySparseArray(): SparseArray<T> = SparseArray(0)
}
