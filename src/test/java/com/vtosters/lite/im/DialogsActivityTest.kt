package com.vtosters.lite.im

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.ImUiPrefs
import com.vk.im.ui.views.dialog_actions.DialogActionsListView
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DialogsActivityTest {

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun dialogsShowWithPreviewsHintsLoadAndLongTapShowsActions() {
        ImUiPrefs.setDefaultDialogsFilter(DialogsFilter.MAIN)
        val activity = Robolectric.buildActivity(DialogsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.im_dialogs_list)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        assertEquals(listOf("Anna Smirnova", "Weekend trip", "Oleg Sidorov"), (0 until 3).map { texts(list.getChildAt(it))[0] })
        assertEquals(listOf("Look what Maria wrote", "Who brings the tent?", "Send me the photos, please"), (0 until 3).map { texts(list.getChildAt(it))[2] })

        // hints: from the cache, then after a sync, on the main thread
        val hints = (activity.findViewById<LinearLayout>(R.id.im_dialogs_root)).getChildAt(1) as LinearLayout
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (hints.childCount > 0) break
            Thread.sleep(20)
        }
        assertEquals(listOf("Anna", "Oleg"), texts(hints))

        list.getChildAt(1).performLongClick()
        val actions = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<ViewGroup>(android.R.id.custom).getChildAt(0) as DialogActionsListView
        actions.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        actions.layout(0, 0, 480, 800)
        val labels = (0 until actions.childCount).map { texts(actions.getChildAt(it)).last() }
        assertEquals(listOf("Chat settings", "Search", "Add members", "Attachments", "Disable notifications", "Clear history", "Leave chat"), labels)
        actions.getChildAt(3).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AttachesHistoryActivity::class.java.name, next.component!!.className)
        assertEquals(2000000001, next.getIntExtra(AttachesHistoryActivity.DIALOG_ID, 0))
    }

    @Test
    fun headerFilterSwitchesTheListAndTheRowLeadsBack() {
        ImUiPrefs.setDefaultDialogsFilter(DialogsFilter.MAIN)
        val activity = Robolectric.buildActivity(DialogsActivity::class.java).setup().get()
        val toolbar = activity.findViewById<Toolbar>(R.id.im_dialogs_toolbar)
        val list = activity.findViewById<RecyclerView>(R.id.im_dialogs_list)
        list.itemAnimator = null
        toolbar.menu.performIdentifierAction(DialogsFilter.REQUESTS.ordinal, 0)
        assertEquals("Message requests", toolbar.subtitle.toString())
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        assertEquals(2, list.childCount)
        assertEquals("Show all dialogs", texts(list.getChildAt(0))[0])

        list.getChildAt(0).performClick()
        assertEquals("All dialogs", toolbar.subtitle.toString())
        assertEquals(3, list.adapter!!.itemCount)
    }
}
