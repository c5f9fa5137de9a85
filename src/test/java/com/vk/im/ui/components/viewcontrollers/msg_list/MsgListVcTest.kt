/*
 * Tests MsgListVc, the message list view controller, built on a themed application context and fed
 * fake history entries through setHistory. It checks the progress and empty states, visible-range
 * and load-more callbacks, the sticky date, the scroll-to-bottom and mention buttons, and the
 * lookup of the last message id before a given id. Layout is forced by explicit measure and layout
 * calls. Delayed work runs by advancing the main looper's fake clock, and each callback is
 * recorded as a string in events for later inspection.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.ImExperimentsProvider
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.navigation.ActivityLauncher
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en")
class MsgListVcTest {

    /**
     * Forced to the English locale by the class Config, so the date and empty-state strings below
     * are compared literally.
     */
    private val context = android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.VkIm_Theme_Chat)
    private val launcher = object : ActivityLauncher {
        override fun getContext(): Context = context
    }
    private val events = mutableListOf<String>()
    /**
     * Records each callback as a short string. The preload count of 5 means loading starts once
     * the list comes within five entries of an edge.
     */
    private val callback = object : MsgListVcCallback {
        override fun onLastVisibleMsg(msg: Msg) { events += "last ${msg.localId}" }
        override fun onMsgsLoaded(msgs: Collection<Msg>, visibility: Map<Msg, MsgListVc.MsgVisibilityInfo>) { events += "visible ${msgs.size}" }
        override fun calculatePreloadCount(direction: Direction) = 5
        override fun onObjectLoad(obj: Any?, direction: Direction) { events += "load $direction" }
        override fun onBottomButtonClick(view: View?) { events += "bottom" }
    }

    /**
     * Builds count message entries of type 51, each with localId and text numbered from 1 and a
     * scope date one day after the epoch. With loading set, one entry of type 3 is placed first,
     * ahead of the messages.
     */
    private fun entries(count: Int, loading: Boolean = false) = AdapterEntryList((if (loading) listOf(AdapterEntry().apply { type = 3 }) else emptyList()) +
        (1..count).map { i -> AdapterEntry().apply { type = 51; scopeDate = 86_400_000L; parentMsg = MsgFromUser().apply { localId = i; text = "Message $i" } } })

    private fun vc(mentionEnabled: Boolean = true): Pair<MsgListVc, View> {
        // The two other booleans and the experiments provider stay fixed for every test; only the
        // mention flag varies.
        val vc = MsgListVc(LayoutInflater.from(context), FrameLayout(context), null, null, launcher, true, mentionEnabled, true, ImExperimentsProvider.getDefault())
        vc.setCallback(callback)
        return vc to vc.getView()
    }

    /**
     * Measures and lays out at an exact 480x600 so the list creates its visible rows.
     */
    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 600)
    }

    @Test
    fun progressThenMessagesOrTheEmptyState() {
        val (vc, view) = vc()
        val progress = view.findViewById<View>(R.id.progress)
        // The progress view is not shown at once. It appears only after the fake clock has moved
        // 200 ms.
        assertEquals(View.GONE, progress.visibility)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(View.VISIBLE, progress.visibility)
        // An empty history hides the progress and shows the empty state.
        vc.setHistory(null, AdapterEntryList())
        assertEquals(View.GONE, progress.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.empty).visibility)
        assertEquals("No messages yet", view.findViewById<TextView>(R.id.empty_title).text.toString())
        // A non-empty history hides the empty state again, and the adapter holds exactly the three
        // entries.
        vc.setHistory(null, entries(3))
        assertEquals(View.GONE, view.findViewById<View>(R.id.empty).visibility)
        assertEquals(3, view.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
    }

    @Test
    fun visibleRangeIsReportedAndAnEdgeLoadsMore() {
        val (vc, view) = vc()
        // Thirty messages plus the leading type-3 entry; resume before layout so visibility
        // callbacks are delivered.
        vc.setHistory(null, entries(30, loading = true))
        vc.resume()
        layout(view)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        // the list starts at its bottom: the last message shows, and the top's loading row is far away
        assertTrue(events.toString(), "last 30" in events && events.any { it.startsWith("visible ") })
        assertTrue(events.none { it.startsWith("load") })
        val list = view.findViewById<RecyclerView>(R.id.list)
        // Jumping to the first entry puts the top edge within the preload range, which must
        // request loading in the BEFORE direction.
        list.scrollToPosition(0)
        layout(view)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertTrue(events.toString(), "load BEFORE" in events)
    }

    @Test
    fun stickyDateAndScrollToBottomShowAwayFromTheBottom() {
        val (vc, view) = vc()
        vc.isAttached = true
        // The dialog's four unread messages feed the scroll-to-bottom button's counter.
        vc.bindDialog(0, Dialog(2).apply { countUnread = 4 })
        vc.setStickyDateEnabled(true)
        vc.setHistory(null, entries(30))
        vc.resume()
        layout(view)
        val button = view.findViewById<TextView>(R.id.scroll_to_bottom)
        assertEquals(View.GONE, button.visibility)
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.scrollToPosition(0)
        layout(view)
        // Scrolling by 10 px from the top marks the list as scrolled away from the bottom. After
        // the delayed update the button shows the unread count.
        list.scrollBy(0, 10)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals("↓ 4", button.text.toString())
        // Every entry has a scope date one day after the epoch, so the sticky header shows January
        // 2 plus whatever the formatter appends.
        assertTrue(view.findViewById<TextView>(R.id.msg_list_sticky_date).text.startsWith("January 2"))
        assertEquals(View.GONE, view.findViewById<View>(R.id.scroll_to_mention).visibility)
        button.performClick()
        assertEquals(listOf("bottom"), events.filter { it == "bottom" })
    }

    @Test
    fun theLastVisibleMessageBeforeAnIdIsTheNewestOlderOne() {
        val (vc, view) = vc()
        val history = entries(3)
        for (i in 0 until 3) history.get(i).msg!!.vkId = (i + 1) * 10
        vc.setHistory(null, history)
        layout(view)
        // With vkIds 10, 20 and 30, each lookup returns the newest id below the given one, and -1
        // when none is older.
        assertEquals(listOf(20, 10, -1), listOf(vc.findLastMsgIdBefore(30), vc.findLastMsgIdBefore(20), vc.findLastMsgIdBefore(10)))
    }

    @Test
    fun theMentionButtonStaysHiddenWhenMentionsAreOff() {
        val (vc, view) = vc(mentionEnabled = false)
        vc.isAttached = true
        // The dialog has an unread mention, yet the mention button must stay GONE because mentions
        // were disabled when the controller was built.
        vc.bindDialog(0, Dialog(2).apply { unreadMentions += 1 })
        vc.setHistory(null, entries(3))
        vc.resume()
        layout(view)
        assertEquals(View.GONE, view.findViewById<View>(R.id.scroll_to_mention).visibility)
    }
}
