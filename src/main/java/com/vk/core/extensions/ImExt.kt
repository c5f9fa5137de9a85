package com.vk.core.extensions

import android.app.Dialog
import android.util.SparseArray
import android.view.View

/** Fades the view in over [duration] ms when it isn't shown yet. */
fun View.showAnimated(duration: Long) {
    if (visibility == View.VISIBLE) return
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).start()
}

fun Dialog?.isShowingSafe(): Boolean = this?.isShowing == true

/** Keeps only the entries whose keys are in [keys], in the map's own order. */
fun <K, V> MutableMap<K, V>.retainKeys(keys: Collection<K>) {
    this.keys.retainAll(keys)
}

operator fun <T> SparseArray<T>.set(key: Int, value: T) = put(key, value)

object CollectionExt {
    @JvmStatic
    fun <T> addIf(list: MutableList<T>, item: T, condition: Boolean) {
        if (condition) list.add(item)
    }
}
