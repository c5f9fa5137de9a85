/*
 * Each invocation builds a new SmallFileCache over the small-file cache directory, capped at 10
 * MiB (10,485,760 bytes).
 */
package com.vk.mediastore

import com.vk.core.files.FileUtils

import com.vk.mediastore.cache.SmallFileCache

/**
 * Cache dir for small files
 */
internal object MediaStorageSmallFileCache : Function0<SmallFileCache> {

    private const val SIZE_10M = 10L * 1024L * 1024L

    override fun invoke(): SmallFileCache {
        return FileUtils.getSmallCacheDir().let { SmallFileCache(it, SIZE_10M) }
    }
}
