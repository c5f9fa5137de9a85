/*
 * Checks AutoPlayCacheHolder with external storage mounted. The first read of gifCache removes an
 * internal GIF cache folder left with a file, and creates the external folder on another thread.
 * clearCache deletes that folder, and the next read gives a new cache object, which creates the
 * folder again. A second test checks the sizes and folders of the GIF and small-file caches.
 */
package com.vk.media.player.cache

import android.os.Environment
import com.vk.core.files.FileUtils
import com.vk.mediastore.MediaStorageGif
import com.vk.mediastore.MediaStorageSmallFileCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AutoPlayCacheHolderTest {

    @Test
    fun createsOnFirstUseAndClears() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Leaves an internal folder with a file in it, so its removal on first use can be seen.
        val internal = FileUtils.getAutoplayGifCacheDir(FileUtils.INTERNAL).apply { mkdirs(); File(this, "old").writeText("x") }
        val external = FileUtils.getAutoplayGifCacheDir(FileUtils.EXTERNAL)

        val cache = AutoPlayCacheHolder.gifCache
        assertFalse(internal.exists())
        assertTrue(createdInTime(external))

        AutoPlayCacheHolder.clearCache()
        assertFalse(external.exists())
        assertNotSame(cache, AutoPlayCacheHolder.gifCache)
        assertTrue(createdInTime(external))
    }

    // the cache makes its folder on its own thread
    private fun createdInTime(dir: File): Boolean {
        // Polls up to 200 times at 10 ms, about 2 s, before giving up.
        repeat(200) { if (dir.isDirectory) return true else Thread.sleep(10) }
        return false
    }

    @Test
    fun gifAndSmallFileCachesOfTheirSizes() {
        // 50L shl 20 is 50 MiB, 52428800 bytes; the small-file cache's 10L shl 20 is 10 MiB.
        assertEquals(50L shl 20, MediaStorageGif().maxSize)
        assertEquals(FileUtils.getGifCacheDir(), MediaStorageGif().dir)
        assertEquals(10L shl 20, MediaStorageSmallFileCache().maxSize)
        assertEquals(FileUtils.getSmallCacheDir(), MediaStorageSmallFileCache().dir)
    }
}
