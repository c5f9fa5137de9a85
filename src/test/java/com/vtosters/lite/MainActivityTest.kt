/*
 * Checks MainActivity's launcher list. Setup stores the application in AppContextHolder, and the
 * list found by LIST_TAG shows one row per SCREENS entry with that entry's title. Tapping a row
 * starts the activity class paired with the title.
 */
package com.vtosters.lite

import android.widget.ListView
import com.vk.core.util.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startListsEveryScreenAndATapOpensIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertSame(activity.application, AppContextHolder.context)
        val list = activity.window.decorView.findViewWithTag<ListView>(MainActivity.LIST_TAG)
        assertEquals(MainActivity.SCREENS.size, list.adapter.count)
        MainActivity.SCREENS.forEachIndexed { i, (title, screen) ->
            assertEquals(title, list.adapter.getItem(i))
            // nextStartedActivity takes the started intent off Robolectric's queue, so each row is
            // checked against its own start.
            list.performItemClick(null, i, i.toLong())
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
