/*
 * Each invocation supplies a GifCache over the GIF cache directory, capped at 50 MiB (52,428,800
 * bytes).
 */
package com.vk.mediastore

import com.vk.core.files.FileUtils

import com.vk.mediastore.cache.GifCache

/**
 * Gif CacheDir
 */
internal object MediaStorageGif : Function0<GifCache> {

    private const val SIZE_50M = 50L * 1024L * 1024L

    override fun invoke(): GifCache {
        return FileUtils.getGifCacheDir().let { GifCache(it, SIZE_50M) }
    }
}
