/*
 * Holds one SimpleCache with least-recently-used eviction for autoplay GIF data, placed on
 * external storage when present and on internal storage otherwise. The gifCache property reads
 * through gifCacheProvider, and clearCache releases that cache, wipes both storage directories and
 * then resets the provider.
 */
package com.vk.media.player.cache

import androidx.annotation.WorkerThread

import com.vk.core.files.FileUtils

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.vk.core.util.Provider
import com.vk.core.util.getValue
import com.vk.core.util.provider

object AutoPlayCacheHolder {
    private val gifCacheProvider: Provider<SimpleCache> =
            provider {
                val cacheStorageType = computeStorageType()
                if (cacheStorageType == FileUtils.EXTERNAL) {
                    // the cache lives on external storage, drop the internal cache dir
                    FileUtils.getAutoplayGifCacheDir(FileUtils.INTERNAL).deleteRecursively()
                }
                SimpleCache(
                        FileUtils.getAutoplayGifCacheDir(cacheStorageType),
                        LeastRecentlyUsedCacheEvictor(computeCacheSize())
                )
            }

    val gifCache by gifCacheProvider

    private fun computeCacheSize(): Long {
        // Byte limit for the evictor: 5 MiB (5,242,880 bytes) on internal storage and 10 MiB
        // (10,485,760 bytes) on external storage.
        return computeStorageType().let { storageType ->
            if (storageType != FileUtils.EXTERNAL) {
                5L * 1024 * 1024
            } else {
                10L * 1024 * 1024
            }
        }
    }

    private fun computeStorageType(): Int {
        // This is re-evaluated on each call, so the result follows whether external storage is
        // available at that moment.
        return if (FileUtils.hasExternalStorage()) FileUtils.EXTERNAL else FileUtils.INTERNAL
    }

    @WorkerThread
    fun clearCache() {
        try {
            // Release comes before the deletions and the provider reset, so the next gifCache read
            // builds a fresh cache; any Throwable is caught and ignored.
            gifCache.release()
            FileUtils.getAutoplayGifCacheDir(FileUtils.EXTERNAL).deleteRecursively()
            FileUtils.getAutoplayGifCacheDir(FileUtils.INTERNAL).deleteRecursively()
            gifCacheProvider.reset()
        } catch (e: Throwable) {
        }
    }
}
