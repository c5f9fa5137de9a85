package com.vk.im.ui

import android.view.View
import android.widget.TextView
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.views.dialog_actions.DialogActionsListView
import com.vk.im.ui.views.dialog_actions.OnDialogActionClickListener
import com.vk.im.ui.views.settings.LabelSettingsView
import com.vtosters.lite.im.ImSettingsActivity
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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
        ImUiPrefs.setDefaultDialogsFilter(DialogsFilter.MAIN)
        val activity = Robolectric.buildActivity(ImSettingsActivity::class.java).setup().get()
        val row = activity.findViewById<LabelSettingsView>(R.id.im_settings_dialogs_filter)
        assertEquals("Dialogs shown first", row.title.toString())
        assertEquals("All dialogs", row.subtitle.toString())
        assertEquals(View.VISIBLE, row.getChildAt(0).visibility)
        row.performClick()
        assertEquals("Message requests", row.subtitle.toString())
        assertEquals(0xFF818C99.toInt(), (row.getChildAt(2) as TextView).currentTextColor)

        val empty = LabelSettingsView(activity)
        assertEquals(View.GONE, empty.getChildAt(0).visibility)
        assertEquals(View.GONE, empty.getChildAt(2).visibility)
    }
}
