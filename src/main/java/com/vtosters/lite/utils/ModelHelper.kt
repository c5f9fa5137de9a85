package com.vtosters.lite.utils

import android.os.Bundle
import com.vk.music.common.ActiveModel

/** Saves, restores and releases several models at once, each under its index in one Bundle. */
object ModelHelper {
    @JvmStatic
    fun saveState(bundle: Bundle, models: Array<ActiveModel>) =
            models.forEachIndexed { i, model -> bundle.putBundle("model_$i", model.saveState()) }

    @JvmStatic
    fun restoreState(bundle: Bundle, models: Array<ActiveModel>) =
            models.forEachIndexed { i, model -> bundle.getBundle("model_$i")?.let { model.restoreState(it) } }

    @JvmStatic
    fun release(models: Array<ActiveModel>) = models.forEach { it.release() }
}
