/*
 * Exercises three settings-screen views in a real activity. The dialog actions list reorders the
 * given actions into its own fixed order and reports taps. A label settings row shows and changes
 * the stored default dialogs filter. The clear-image-cache row replaces the autoplay cache and
 * confirms with a toast. Each test sets any preference it depends on before building the activity,
 * because the screen reads it while being created.
 */
package com.vk.im.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.views.dialog_actions.DialogActionsListView
import com.vk.im.ui.views.dialog_actions.OnDialogActionClickListener
import com.vk.im.ui.views.settings.LabelSettingsView
import com.vk.media.player.cache.AutoPlayCacheHolder
import com.vtosters.lite.im.ImSettingsActivity
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ImUiViewsTest {

    @Test
    fun dialogActionsShowInTableOrderAndTapGivesTheAction() {
        val activity = Robolectric.buildActivity(ImSettingsActivity::class.java).setup().get()
        val list = DialogActionsListView(activity)
        activity.setContentView(list)
        val tapped = mutableListOf<DialogAction>()
        list.onActionClickListener = object : OnDialogActionClickListener {
            override fun onActionClick(action: DialogAction) { tapped += action }
        }
        // The actions are passed in an order opposite to the one expected on screen, so the test
        // fails if the view keeps its input order.
        list.setDialogActions(listOf(DialogAction.LEAVE, DialogAction.PINNED_MSG_HIDE, DialogAction.SEARCH))
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)

        val labels = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.label).text.toString() }
        assertEquals(listOf("Search", "Hide pinned message", "Leave chat"), labels)
        list.getChildAt(1).performClick()
        assertEquals(listOf(DialogAction.PINNED_MSG_HIDE), tapped)
    }

    @Test
    fun settingsRowsShowPrefsAndATapChangesTheFilter() {
        // Set before the activity is built, because the row's subtitle is read from this
        // preference when the screen is created.
        ImUiPrefs.setDefaultDialogsFilter(DialogsFilter.MAIN)
        val activity = Robolectric.buildActivity(ImSettingsActivity::class.java).setup().get()
        val row = activity.findViewById<LabelSettingsView>(R.id.im_settings_dialogs_filter)
        assertEquals("Dialogs shown first", row.title.toString())
        assertEquals("All dialogs", row.subtitle.toString())
        assertEquals(View.VISIBLE, row.getChildAt(0).visibility)
        // A tap moves the stored filter from MAIN to REQUESTS, and the subtitle follows at once
        // without a looper pass.
        row.performClick()
        assertEquals("Message requests", row.subtitle.toString())
        assertEquals(0xFF818C99.toInt(), (row.getChildAt(2) as TextView).currentTextColor)

        // A row created in code without title or subtitle hides its first and third children.
        val empty = LabelSettingsView(activity)
        assertEquals(View.GONE, empty.getChildAt(0).visibility)
        assertEquals(View.GONE, empty.getChildAt(2).visibility)
    }

    @Test
    fun imageCacheRowClearsTheAutoplayCache() {
        val activity = Robolectric.buildActivity(ImSettingsActivity::class.java).setup().get()
        val cache = AutoPlayCacheHolder.gifCache
        activity.findViewById<LabelSettingsView>(R.id.im_settings_clear_image_cache).performClick()
        // Clearing runs off the tap, so the main looper is idled repeatedly, for up to five
        // seconds of wall time, until a toast appears.
        val until = System.currentTimeMillis() + 5000
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < until) shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Image cache cleared", ShadowToast.getTextOfLatestToast())
        // The holder must hold a new cache instance after clearing, not the same object emptied.
        assertNotSame(cache, AutoPlayCacheHolder.gifCache)
    }
}
