/*
 * Keeps one Html5View per feed entry, so repeated lookups for the same entry reuse the same view.
 * A new view is queued as pending and is only bound to its entry when dispatchPending runs.
 * Calling clear releases every cached view and empties the queue.
 */
package com.vk.newsfeed.html5

import android.content.Context
import androidx.collection.ArraySet
import com.vk.core.files.FileUtils
import com.vk.dto.newsfeed.entries.Html5Entry
import java.io.File

class Html5ViewPool {

    // Entries whose views still have to be bound to them
    private val pendingEntries = ArraySet<Html5Entry>()

    private val cache = HashMap<String, Html5View>()

    fun obtainView(context: Context, entry: Html5Entry?): Html5View? {
        if (entry != null) {
            // The key joins owner and entry ids, for example owner 5 and entry 12 give "5_12".
            // Entries with equal ids share one view.
            val key = "${entry.ownerId()}_${entry.entryId()}"
            if (!cache.containsKey(key)) {
                val view = Html5View(entry, context)
                addPending(entry)
                cache[key] = view
            }
            return cache[key]
        } else {
            return null
        }
    }

    fun pauseAll() {
        cache.values.forEach { view ->
            view.pause()
        }
    }

    fun addPending(entry: Html5Entry) {
        pendingEntries.add(entry)
    }

    /**
     * Binds the cached view of each queued entry once, then empties the queue. Later calls do
     * nothing until obtainView creates another view.
     */
    fun dispatchPending() {
        if (!pendingEntries.isEmpty()) {
            pendingEntries.forEach { entry: Html5Entry ->
                val key = "${entry.ownerId()}_${entry.entryId()}"
                cache[key]?.bind(entry)
            }
            pendingEntries.clear()
        }
    }

    fun clear() {
        pendingEntries.clear()
        cache.values.forEach { it.release() }
        cache.clear()
    }

    companion object {
        val cacheDir: File = File(FileUtils.getRootDir(), "/cache/html")
    }
}
