/*
 * Drives the messenger's ChatActivity under Robolectric, opening each chat by a tap in
 * DialogsActivity so that it gets the intent a real tap makes. Helpers lay views out 480 wide and
 * collect every TextView's text per row, so rows are found by what they show and not by position.
 * Results that arrive after engine work are awaited with waitUntil, which polls the main looper.
 * The tests then check rows, selection state, dialogs, the reply bar, the scroll buttons and the
 * engine's stored messages and dialogs.
 */
package com.vtosters.lite.im

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.ui.components.common.MsgAction
import com.vk.im.ui.components.msg_list.OnViewControllerCallbackImpl
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhAutoplayMsg
import com.vk.im.ui.views.FrescoImageView
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    /**
     * Depth-first texts of every TextView under the view, empty ones included, in child order;
     * other leaves add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * An exact measure and layout, 480 wide and height tall, so a RecyclerView attaches rows for
     * what fits.
     */
    private fun layout(view: View, height: Int = 2000) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, height)
    }

    /**
     * Only rows attached after this layout are returned, top to bottom; rows beyond height are
     * absent.
     */
    private fun rows(list: RecyclerView, height: Int = 2000): List<View> {
        layout(list, height)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** A finger moves down the list from [fromY] to [toY]: the list scrolls towards its top. */
    private fun drag(list: RecyclerView, fromY: Float, toY: Float) {
        // Every event shares this one down time.
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) = list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, 200f, y, 0))
        touch(MotionEvent.ACTION_DOWN, fromY)
        // Moves in 20 px steps; from 20 to 280 that is 14 moves, at 20, 40 and so on up to 280,
        // before the up.
        for (y in fromY.toInt()..toY.toInt() step 20) touch(MotionEvent.ACTION_MOVE, y.toFloat())
        touch(MotionEvent.ACTION_UP, toY)
    }

    /**
     * The first laid-out row whose texts include the given text; first() throws if no such row is
     * laid out.
     */
    private fun row(list: RecyclerView, text: String) = rows(list).first { text in texts(it) }

    /** Opens the chat of the dialogs list's row [row] (0 Anna, 1 Weekend trip), as a tap does. */
    private fun openChat(row: Int): ChatActivity {
        val dialogs = Robolectric.buildActivity(DialogsActivity::class.java).setup().get()
        val list = dialogs.findViewById<RecyclerView>(R.id.im_dialogs_list)
        layout(list)
        // Rows are counted from the one whose first text is Anna Smirnova, so row 1 is the row
        // right below it.
        list.getChildAt(rows(list).indexOfFirst { texts(it).firstOrNull() == "Anna Smirnova" } + row).performClick()
        return Robolectric.buildActivity(ChatActivity::class.java, shadowOf(dialogs).nextStartedActivity).setup().get()
    }

    /**
     * The cast throws if the latest dialog is not an AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun aDialogRowOpensItsChatWithTextPhotoAndServiceMessages() {
        val chat = openChat(0)
        assertEquals("Anna Smirnova", chat.findViewById<Toolbar>(R.id.vkim_chat_toolbar).title.toString())
        val list = chat.findViewById<RecyclerView>(R.id.list)
        // Each row's texts are joined; the empty string is the photo row, which holds no text.
        assertEquals(listOf("November 14, 2023", "Hi! Are you coming tonight?", "Route.gpx · 1.6 MB", "Yes, at eight.", "", "Unread messages",
            "Look what Maria wrote", "Maria Volkova", "The train leaves at 7:40", "7:26 PM"), rows(list).map { texts(it).joinToString() })
        // The photo's FrescoImageView is the first child of the row's first child.
        val photo = (rows(list)[4] as ViewGroup).getChildAt(0).let { (it as ViewGroup).getChildAt(0) } as FrescoImageView
        assertTrue(photo.hasImages())

        val group = openChat(1).findViewById<RecyclerView>(R.id.list)
        val service = row(group, "Oleg Sidorov created the chat «Weekend trip»").findViewById<TextView>(R.id.vkim_sys_msg_text)
        val text = service.text as Spanned
        // single() requires exactly one clickable span in the service text; clicking it opens an
        // alert titled with the person's name.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(service)
        assertEquals("Oleg Sidorov", shadowOf(latestAlert()).title.toString())
    }

    @Test
    fun aLongTapSelectsAndShowsActionsAndDeleteAsksThenRemoves() {
        val chat = openChat(0)
        val list = chat.findViewById<RecyclerView>(R.id.list)
        row(list, "Yes, at eight.").performLongClick()
        // The long press activates only the pressed row and opens the action list.
        assertTrue(row(list, "Yes, at eight.").isActivated)
        assertFalse(row(list, "Hi! Are you coming tonight?").isActivated)
        val actions = latestAlert().listView
        assertEquals(listOf("Reply", "Forward", "Copy", "Edit", "Delete"), (0 until actions.adapter.count).map { actions.adapter.getItem(it).toString() })
        // Index 4 is Delete in this outgoing message's list.
        actions.performItemClick(null, 4, 4)

        val submit = latestAlert()
        assertEquals("Delete message?", shadowOf(submit).title.toString())
        submit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The row disappears only after engine work, so the list is polled until it has gone.
        waitUntil { rows(list).none { "Yes, at eight." in texts(it) } }
        assertEquals(listOf("November 14, 2023", "Hi! Are you coming tonight?", "Route.gpx · 1.6 MB", "Unread messages"), rows(list).take(4).map { texts(it).joinToString() })
        // Message 102 is also gone from the engine's store.
        assertNull(ImEngine.instance.msgs.get(102))
        // Deleting the selected message also ends the selection.
        assertFalse(row(list, "Hi! Are you coming tonight?").isActivated)
    }

    @Test
    fun aLeftSwipeOnAMessageReplies() {
        val chat = openChat(0)
        val list = chat.findViewById<RecyclerView>(R.id.list)
        val target = row(list, "Hi! Are you coming tonight?")
        // The swipe runs along the row's vertical centre.
        val y = target.top + target.height / 2f
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) = list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y, 0))
        val canvas = Canvas(Bitmap.createBitmap(480, 2000, Bitmap.Config.ARGB_8888))
        touch(MotionEvent.ACTION_DOWN, 450f)
        // From 440 down to 40 in 20 px steps: 21 moves leftwards.
        for (x in 440 downTo 40 step 20) touch(MotionEvent.ACTION_MOVE, x.toFloat())
        // The list is drawn mid-swipe and on each poll below, as a window would draw it.
        list.draw(canvas)
        touch(MotionEvent.ACTION_UP, 40f)
        val reply = chat.findViewById<TextView>(R.id.vkim_chat_reply)
        waitUntil {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            list.draw(canvas)
            reply.visibility == View.VISIBLE
        }
        assertEquals("Reply to Anna Smirnova: Hi! Are you coming tonight?", reply.text.toString())
    }

    @Test
    fun theListsCallbacksReachTheComponent() {
        val chat = openChat(0)
        val list = chat.findViewById<RecyclerView>(R.id.list)
        val component = chat.component
        // Wraps the component in the list's callback implementation, so each callback can be
        // called directly.
        val callback = OnViewControllerCallbackImpl(component)
        val state = component.state
        val reply = chat.findViewById<TextView>(R.id.vkim_chat_reply)
        // The callback asks for 75 messages when preloading in Direction.BEFORE.
        assertEquals(75, callback.calculatePreloadCount(Direction.BEFORE))

        // Selecting 102 starts select mode, where a click on 101 adds it to the selection.
        callback.onMsgSelectedOnly(102)
        callback.onMsgClickById(101)
        assertTrue(row(list, "Hi! Are you coming tonight?").isActivated && row(list, "Yes, at eight.").isActivated)
        // Forwarding the selection ends select mode.
        callback.onMsgsForward(IntArrayList(listOf(101, 102)))
        assertFalse(component.isSelectMode())

        callback.onMsgAction(MsgAction.COPY, state.findMsg(101)!!)
        val clipboard = chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Hi! Are you coming tonight?", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Each action replaces the reply bar's text: a forward of 101, then an edit of 102, then a
        // reply to 106.
        callback.onMsgAction(MsgAction.FORWARD, state.findMsg(101)!!)
        assertEquals("Forwarding 1 message", reply.text.toString())
        callback.onMsgAction(MsgAction.EDIT, state.findMsg(102)!!)
        assertEquals("Editing: Yes, at eight.", reply.text.toString())
        callback.onMsgAction(MsgAction.REPLY, state.findMsg(106)!!)
        assertEquals("Reply to Anna Smirnova: Look what Maria wrote", reply.text.toString())

        callback.onMemberClick(Member(MemberType.USER, 4))
        assertEquals("Maria Volkova", shadowOf(latestAlert()).title.toString())

        // deleting the whole dialog leaves the list's empty state
        callback.onMsgsDeleted(state.history.list, false)
        val empty = chat.findViewById<View>(R.id.empty)
        // The empty view appears only after engine work, hence the poll.
        waitUntil { empty.visibility == View.VISIBLE }
        assertEquals("No messages yet", chat.findViewById<TextView>(R.id.empty_title).text.toString())
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun aForwardedPhotoAVideoAndAGifShowInTheChat() {
        val list = openChat(1).findViewById<RecyclerView>(R.id.list)
        val all = rows(list)
        // The forwarded photo is the row right after the text of the message that carries it.
        val fwdPhoto = all[all.indexOf(row(list, "Found it in the garage")) + 1]
        val image = ((fwdPhoto as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
        assertTrue(image is FrescoImageView && image.hasImages())
        // a tap on it opens it, as on a photo of the message itself
        image.performClick()
        assertTrue((shadowOf(latestAlert()).view as FrescoImageView).hasImages())
        assertTrue(texts(row(list, "Lake swim")).isNotEmpty())
        // The gif row is bound to the autoplay view holder.
        assertTrue(list.getChildViewHolder(row(list, "tent.gif · 200 kB")) is VhAutoplayMsg)
    }

    @Test
    fun aTapInSelectModeTogglesTheMessage() {
        val list = openChat(0).findViewById<RecyclerView>(R.id.list)
        row(list, "Yes, at eight.").performLongClick()
        // Dismissing the action list keeps the selection.
        latestAlert().dismiss()
        // a tap on a message's document selects the message, as a tap on its text does
        row(list, "Route.gpx · 1.6 MB").findViewById<View>(R.id.vkim_msg_content).let { (it as ViewGroup).getChildAt(0) }.performClick()
        // The document row and the Hi! row are one message, so the tap activates that message
        // alongside the earlier pick.
        assertTrue(row(list, "Hi! Are you coming tonight?").isActivated && row(list, "Yes, at eight.").isActivated)
        // A tap on a selected row unselects it.
        row(list, "Yes, at eight.").performClick()
        assertFalse(row(list, "Yes, at eight.").isActivated)
    }

    @Test
    fun spamOnAnIncomingMessageAsksThenRemovesIt() {
        val chat = openChat(0)
        val list = chat.findViewById<RecyclerView>(R.id.list)
        row(list, "Hi! Are you coming tonight?").performLongClick()
        val actions = latestAlert().listView
        // An incoming message offers no Edit and has Mark as spam at index 4.
        assertEquals(listOf("Reply", "Forward", "Copy", "Delete", "Mark as spam"), (0 until actions.adapter.count).map { actions.adapter.getItem(it).toString() })
        actions.performItemClick(null, 4, 4)
        val submit = latestAlert()
        // Confirming removes the message from both the list and the engine.
        submit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { rows(list).none { "Hi! Are you coming tonight?" in texts(it) } }
        assertNull(ImEngine.instance.msgs.get(101))
    }

    @Test
    fun theScrollToBottomButtonShowsWhileTheListIsAwayFromItsBottom() {
        val chat = openChat(0)
        val list = chat.findViewById<RecyclerView>(R.id.list)
        val button = chat.findViewById<TextView>(R.id.scroll_to_bottom)
        // At 300 tall the list cannot hold every row; it starts at its bottom, so the button is
        // gone.
        layout(list, 300)
        assertEquals(View.GONE, button.visibility)
        // Dragging down from 20 to 280 moves the list off its bottom and shows the button.
        drag(list, 20f, 280f)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        // The list is laid out again on each poll, so the tap's scroll can reach the bottom and
        // hide the button.
        waitUntil { layout(list, 300); button.visibility == View.GONE }
        // The last message is laid out again.
        assertTrue(rows(list, 300).any { "The train leaves at 7:40" in texts(it) })
        // moved away again after the tap's scroll: the button shows again
        drag(list, 20f, 280f)
        assertEquals(View.VISIBLE, button.visibility)
    }

    @Test
    fun theMentionButtonScrollsToTheUnreadMention() {
        val chat = openChat(1)
        val list = chat.findViewById<RecyclerView>(R.id.list)
        val button = chat.findViewById<TextView>(R.id.scroll_to_mention)
        assertEquals(View.VISIBLE, button.visibility)
        // The button shows "@ 1" for the single unread mention.
        assertEquals("@ 1", button.text.toString())
        // scrolled to its top, the list (as the window lays it out) does not show the mention
        val mention = "[id1|Ivan], is this your tent?"
        fun shown() = (0 until list.childCount).any { mention in texts(list.getChildAt(it)) }
        list.scrollToPosition(0)
        // Lets the scroll and layout posted on the main looper run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertFalse(shown())
        button.performClick()
        waitUntil {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            shown()
        }
        // hidden while the chat is paused, shown again on its return
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat)
        assertEquals(View.GONE, button.visibility)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat)
        assertEquals(View.VISIBLE, button.visibility)
        // the deleted mention no longer counts
        val dialog = ImEngine.instance.dialogs.values.single { it.unreadMentions.isNotEmpty() }
        val unread = dialog.countUnread
        row(list, mention).performLongClick()
        // Index 3 is Delete in an incoming message's list.
        latestAlert().listView.performItemClick(null, 3, 3)
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { button.visibility == View.GONE }
        // Deleting the unread mention lowers the unread count by exactly one.
        assertEquals(unread - 1, dialog.countUnread)
    }
}

/** Runs the main looper, the engine's and the API's threads meanwhile, until [condition] holds (the messenger screens' tests). */
internal fun waitUntil(condition: () -> Boolean) {
    // At most 200 polls with 20 ms sleeps between them, about four seconds of real time. Each
    // sleep gives other threads time to post their results.
    for (i in 0 until 200) {
        // The condition is checked after each idle, so a result posted to the main looper counts
        // on the same poll.
        ShadowLooper.idleMainLooper()
        if (condition()) return
        Thread.sleep(20)
    }
    // Reached only when the condition never held during the 200 polls.
    throw AssertionError("timed out")
}
