/*
 * Turns changes under the external images collection into a stream of screenshot uris. On
 * subscribe it notes the newest image id. On each content change it re-queries all images and
 * emits only when the newest image is a screenshot with a higher id than any seen so far, so
 * repeated change events for one image give one event. Disposing unregisters the observer.
 */
package com.vk.core.screenshot

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import io.reactivex.Observable

/**
 * Watches the device's images: each new image whose name or folder names a screenshot is one
 * event (its uri), once.
 */
class ScreenshotDetector(private val context: Context) {

    fun observe(): Observable<Uri> = Observable.create { emitter ->
        var lastId = newestScreenshot()?.second ?: -1L
        // Callbacks arrive through a main-thread Handler, so emissions come on the main thread.
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                val newest = newestScreenshot() ?: return
                if (newest.second > lastId) {
                    lastId = newest.second
                    emitter.onNext(newest.first)
                }
            }
        }
        // Passing true also observes descendant uris, such as those of single images.
        context.contentResolver.registerContentObserver(IMAGES, true, observer)
        emitter.setCancellable { context.contentResolver.unregisterContentObserver(observer) }
    }

    /** The newest image, with its id, when it is a screenshot. */
    private fun newestScreenshot(): Pair<Uri, Long>? {
        val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)
        val cursor = context.contentResolver.query(IMAGES, projection, null, null, null) ?: return null
        cursor.use {
            var newestId = -1L
            var newestName = ""
            while (it.moveToNext()) {
                val id = it.getLong(0)
                // The newest image is the one with the highest id, found by scanning every row.
                if (id > newestId) {
                    newestId = id
                    // Joins display name and folder name, so a folder named with "screenshot"
                    // matches too; null columns count as empty.
                    newestName = "${it.getString(1).orEmpty()} ${it.getString(2).orEmpty()}"
                }
            }
            // The uri is the collection's uri with the id appended as its last segment, so id 42
            // ends in /42.
            return if (newestName.contains("screenshot", ignoreCase = true)) Uri.withAppendedPath(IMAGES, newestId.toString()) to newestId else null
        }
    }

    private companion object {
        val IMAGES: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }
}
