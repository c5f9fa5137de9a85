/*
 * Checks the pool's contract in a single test: obtainView gives one view per entry, binds it only
 * when dispatchPending runs and only once, and clear() drops it so the next call builds another
 * view.
 */
package com.vk.newsfeed.html5

import android.app.Activity
import com.vk.dto.newsfeed.entries.Html5Entry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Html5ViewPoolTest {

    @Test
    fun oneViewPerEntryBoundOnceAndReleasedOnClear() {
        val context = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pool = Html5ViewPool()
        val entry = Html5Entry(1, 5, "https://example.org/game.html")
        val view = pool.obtainView(context, entry)!!
        // This entry has the same first two arguments but another URL, yet it gets the same view,
        // and its URL does not replace the first entry's, as the lastLoadedUrl check shows.
        assertSame(view, pool.obtainView(context, Html5Entry(1, 5, "https://example.org/other.html")))
        assertNull(view.boundEntry)
        pool.dispatchPending()
        assertSame(entry, view.boundEntry)
        assertEquals("https://example.org/game.html", shadowOf(view).lastLoadedUrl)
        pool.dispatchPending()
        assertSame(entry, view.boundEntry)
        pool.clear()
        assertNotSame(view, pool.obtainView(context, entry))
        assertNull(pool.obtainView(context, null))
    }
}
