/*
 * Exercises the message popups that PopupVc exposes through msgDelegate. Each show call opens a
 * real dialog that `latest()` fetches from ShadowDialog, and the test clicks it and records what
 * the callback receives. The main looper is idled after each click so that posted listeners and
 * dismissals run before the next step. Each new dialog becomes the latest one, so `latest()` has
 * to be read right after the show call it belongs to.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.vk.im.ui.components.common.MsgAction
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en")
class DelegateMsgTest {

    private val context = android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.VkIm_Theme)
    private val popups = PopupVc(context)
    private val delegate = popups.msgDelegate

    /**
     * Valid only while the newest dialog is an AlertDialog. Calling it right after a progress
     * dialog opens would throw ClassCastException.
     */
    private fun latest() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun deleteAsksWithOrWithoutForAllAndSubmitsTheChoice() {
        val submitted = mutableListOf<Boolean>()
        // One message with the for-all option shown: the dialog carries a list whose first item is
        // the option. Clicking item 0 checks it, so the positive button submits true.
        delegate.showDeleteSubmit(1, true, false) { submitted += it }
        val withCheck = latest()
        assertEquals("Delete message?", shadowOf(withCheck).title.toString())
        withCheck.listView.performItemClick(withCheck.listView.getChildAt(0), 0, 0)
        ShadowLooper.idleMainLooper()
        withCheck.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        // Three messages without the option: the title and message text carry the count, and the
        // positive button submits false.
        delegate.showDeleteSubmit(3, false, true) { submitted += it }
        val plain = latest()
        assertEquals("Delete messages", shadowOf(plain).title.toString())
        assertEquals("3 messages will be deleted", plain.findViewById<TextView>(android.R.id.message).text.toString())
        plain.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        delegate.showDeleteSubmit(1, false, false) { submitted += it }
        // Negative dismisses without calling the lambda, so `submitted` ends as [true, false] from
        // the first two dialogs only.
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(true, false), submitted)
    }

    @Test
    fun progressCancelsAndSpamAsksBeforeMarking() {
        var cancelled = 0
        // Cancelling the progress dialog must call the lambda once and clear the showing flag.
        delegate.showDeleteProcess { cancelled++ }
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertEquals(true, delegate.isDeleteProgressShowing())
        progress.cancel()
        ShadowLooper.idleMainLooper()
        assertEquals(1, cancelled)
        assertFalse(delegate.isDeleteProgressShowing())

        var marked = 0
        // The count 2 appears in the confirmation text, and the positive button calls the lambda.
        delegate.showMarkAsSpamSubmit(2) { marked++ }
        assertEquals("Mark 2 messages as spam?", latest().findViewById<TextView>(android.R.id.message).text.toString())
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        delegate.showMarkAsSpamProcess { }
        assertEquals(true, delegate.isSpamProgressShowing())
        // destroy is expected to close the spam progress dialog. `marked` stays 1 because only the
        // confirm button called the lambda.
        popups.destroy()
        ShadowLooper.idleMainLooper()
        assertEquals(1, marked)
        assertFalse(delegate.isSpamProgressShowing())
    }

    @Test
    fun actionsShowInTheirFixedOrderAndTheChoiceIsPassedOn() {
        val chosen = mutableListOf<MsgAction>()
        var dismissed = 0
        // The actions arrive as DELETE, REPLY, COPY but are shown as Reply, Copy, Delete. Clicking
        // position 2 must yield DELETE, so the choice follows the shown order, and the dismiss
        // lambda runs once.
        delegate.showMsgActions(listOf(MsgAction.DELETE, MsgAction.REPLY, MsgAction.COPY), { chosen += it }) { dismissed++ }
        val list = latest().listView
        assertEquals(listOf("Reply", "Copy", "Delete"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        list.performItemClick(list.getChildAt(2), 2, 2)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(MsgAction.DELETE), chosen)
        assertEquals(1, dismissed)
    }
}
