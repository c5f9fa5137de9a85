package com.vk.core.files

import android.os.Environment
import com.vk.core.util.AppContextHolder
import java.io.File

/** The app's cache folders, on internal storage or, where mounted, on external storage. */
object FileUtils {
    const val INTERNAL = 0
    const val EXTERNAL = 1

    @JvmStatic
    fun hasExternalStorage(): Boolean =
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED && AppContextHolder.context.externalCacheDir != null

    private fun cacheRoot(storage: Int): File {
        val context = AppContextHolder.context
        return (if (storage == EXTERNAL) context.externalCacheDir else null) ?: context.cacheDir
    }

    @JvmStatic
    fun getAutoplayGifCacheDir(storage: Int) = File(cacheRoot(storage), "autoplay_gif_cache")

    @JvmStatic
    fun getGifCacheDir() = File(cacheRoot(if (hasExternalStorage()) EXTERNAL else INTERNAL), "gif_cache")

    @JvmStatic
    fun getSmallCacheDir() = File(cacheRoot(INTERNAL), "small_cache")
}
