/*
 * Checks the message-list view holders and adapter with Robolectric. VhInstanceFactory maps
 * view-type ints to holder classes and refuses unknown ones. Service rows build bold, clickable
 * names from the shared `profiles` table and report taps through `callback`, which fills `clicked`
 * and `opened`. The adapter must keep item ids tied to entries, and SwipeToReplyItemTouchCallback
 * must move, vibrate and reply. Each test creates a holder from `factory` before binding it with
 * `args`, so binding always works on a freshly inflated view. JUnit builds a new instance for
 * every test method, so the recording lists start empty each time.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.graphics.Canvas
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.vk.core.ui.viewpool.VkViewPoolProvider
import com.vk.core.util.Screen
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatCreate
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.users.User
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.components.viewcontrollers.msg_list.SwipeToReplyItemTouchCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhAutoplayMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhDate
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatCreate
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsgChatMemberKick
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.image_zhukov.ZhukovVhPool
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVibrator

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en")
class MsgListHoldersTest {

    /**
     * Holder layouts are inflated through this wrapper, so any theme attributes they reference
     * resolve against VkIm_Theme_Chat rather than the bare application theme.
     */
    private val context = android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.VkIm_Theme_Chat)
    private val inflater = LayoutInflater.from(context)
    private val parent = FrameLayout(context)
    /**
     * Every holder in these tests comes from this one factory, which gets new pools, so no
     * recycled view leaks in from another test.
     */
    private val factory = VhInstanceFactory(context, inflater, ZhukovVhPool(), VkViewPoolProvider(), VkViewPoolProvider())
    /**
     * Members arrive in the order their spans are clicked. The kick row check depends on that
     * order.
     */
    private val clicked = mutableListOf<Member>()
    private val opened = mutableListOf<Attach>()
    /**
     * Only member and attach clicks are recorded. The message, long-click and nested-attach
     * callbacks do nothing, so these tests cannot observe them.
     */
    private val callback = object : MsgListAdapterCallback {
        override fun onMemberClick(member: Member) { clicked += member }
        override fun onMsgClick(msg: Msg) {}
        override fun onMsgLongClick(msg: Msg) {}
        override fun onAttachClick(msg: Msg, attach: Attach) { opened += attach }
        override fun onNestedAttachClick(msg: Msg, nestedMsg: NestedMsg, attach: Attach) {}
    }
    /**
     * The keys 3 and 4 are the user ids that the service messages below put into their Member
     * objects. The kick test later overwrites key 4 in place.
     */
    private val profiles = ProfilesSimpleInfo(SparseArray<User>().apply {
        put(3, User(3, "Oleg", "Sidorov", UserSex.MALE))
        put(4, User(4, "Maria", "Volkova", UserSex.FEMALE))
    })

    /**
     * Wraps the message as the parentMsg of a new AdapterEntry and attaches the shared profiles
     * and callback. Callers that need a view type or attaches set them on the returned args' entry
     * afterwards.
     */
    private fun args(msg: Msg) = VhBindArgs().apply {
        entry = AdapterEntry().apply { parentMsg = msg }
        profilesInfo = this@MsgListHoldersTest.profiles
        callback = this@MsgListHoldersTest.callback
    }

    @Test
    fun eachViewTypeGetsItsHolderAndAnUnknownTypeIsRefused() {
        assertTrue(factory.createViewHolder(parent, 2) is VhDate)
        assertTrue(factory.createViewHolder(parent, 19) is VhMsgChatCreate)
        assertTrue(factory.createViewHolder(parent, 23) is VhMsgChatMemberKick)
        assertTrue(factory.createViewHolder(parent, 52) is VhMsg)
        // Covers 1, 3, 16, 17 to 28 and 48 to 103. Because 104 must throw below, 103 is the
        // highest type this test lets the factory accept.
        for (type in listOf(1, 3, 16) + (17..28) + (48..103)) assertNotNull(factory.createViewHolder(parent, type))
        // the autoplay rows give the autoplayer the surface inside their row
        for (type in listOf(94, 95)) {
            val holder = factory.createViewHolder(parent, type) as VhAutoplayMsg
            var v: View? = holder.videoUi!!.videoView
            // Walks up the parent chain from the video view. The loop stops at the row root or at
            // null, so a surface attached anywhere outside the row ends as null and fails the
            // assertion.
            while (v != null && v !== holder.itemView) v = v.parent as? View
            assertEquals(holder.itemView, v)
        }
        // The AssertionError is not an UnsupportedOperationException, so it escapes the catch and
        // fails the test whenever type 104 produces a holder.
        try {
            factory.createViewHolder(parent, 104)
            throw AssertionError("type 104 made a holder")
        } catch (e: UnsupportedOperationException) {
        }
    }

    @Test
    fun serviceRowsNameMembersInBoldAndTheNamesOpenThem() {
        // The creator is user 3 from `profiles`, so the row has to look up that user's full name.
        val create = MsgChatCreate().apply { from = Member(MemberType.USER, 3); title = "Weekend trip" }
        val createRow = factory.createViewHolder(parent, 19) as VhMsgChatCreate
        createRow.bind(args(create))
        val createText = createRow.itemView.findViewById<TextView>(R.id.vkim_sys_msg_text).text as Spanned
        assertEquals("Oleg Sidorov created the chat «Weekend trip»", createText.toString())
        // Keeps only bold StyleSpans and maps each one to the text it covers. The expected order
        // is the creator's name and then the chat title.
        assertEquals(listOf("Oleg Sidorov", "Weekend trip"), createText.getSpans(0, createText.length, StyleSpan::class.java)
            .filter { it.style == Typeface.BOLD }.map { createText.subSequence(createText.getSpanStart(it), createText.getSpanEnd(it)).toString() })

        val kick = MsgChatMemberKick().apply { from = Member(MemberType.USER, 3); member = Member(MemberType.USER, 4) }
        val kickRow = factory.createViewHolder(parent, 23) as VhMsgChatMemberKick
        kickRow.bind(args(kick))
        val textView = kickRow.itemView.findViewById<TextView>(R.id.vkim_sys_msg_text)
        val text = textView.text as Spanned
        assertEquals("Oleg Sidorov removed Maria Volkova", text.toString())
        // Sorts the spans by start offset so the actor is clicked before the removed member, which
        // makes `clicked` come out as [3, 4]. The order getSpans returns is not relied on.
        text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }.forEach { it.onClick(textView) }
        assertEquals(listOf(Member(MemberType.USER, 3), Member(MemberType.USER, 4)), clicked)

        // a profile that changes re-renders the row that names it
        profiles.users.put(4, User(4, "Maria", "Petrova", UserSex.FEMALE))
        // The SparseArray is changed before the call, so the holder must read the new surname from
        // `profiles` and redraw the same TextView.
        kickRow.onProfileUpdated(profiles.users.get(4))
        assertEquals("Oleg Sidorov removed Maria Petrova", textView.text.toString())
    }

    @Test
    fun aTapOnAPictureOfABoxOpensThatPicture() {
        val photos = listOf(AttachImage(1), AttachImage(2))
        val row = factory.createViewHolder(parent, 54) as VhMsg
        // Type 54 together with two AttachImage values makes the row lay out one picture per
        // attach.
        row.bind(args(MsgFromUser()).apply { entry.type = 54; entry.attaches = photos })
        // Depth-first search over the row that collects FrescoImageView children in child order.
        // Index 1 is therefore the second picture drawn, and it has to open photos[1].
        fun pictures(v: View): List<View> = if (v is FrescoImageView) listOf(v) else (0 until ((v as? ViewGroup)?.childCount ?: 0)).flatMap { pictures((v as ViewGroup).getChildAt(it)) }
        pictures(row.itemView)[1].performClick()
        assertEquals(listOf(photos[1]), opened)
    }

    @Test
    fun adapterRowsHaveStableIdsPerEntry() {
        // Three entries share this one message, so the ids can't be derived from the message alone
        // and still stay distinct.
        val msg = MsgFromUser().apply { localId = 7; text = "Hi" }
        val entries = AdapterEntryList(listOf(
            AdapterEntry().apply { type = 2; scopeDate = 1000L },
            AdapterEntry().apply { type = 51; parentMsg = msg },
            AdapterEntry().apply { type = 52; parentMsg = msg },
            AdapterEntry().apply { type = 52; parentMsg = msg }))
        val adapter = MsgListAdapter(inflater, VkViewPoolProvider(), VkViewPoolProvider())
        adapter.setEntries(entries)
        val ids = (0 until 4).map { adapter.getItemId(it) }
        assertEquals(4, ids.toSet().size)
        // Puts a new date row in front and re-adds the same four entry objects. Their ids at
        // positions 1 to 4 must equal the earlier ids at 0 to 3, so ids follow entries rather than
        // positions.
        adapter.setEntries(AdapterEntryList(listOf(AdapterEntry().apply { type = 2; scopeDate = 500L }) + (0 until 4).map { entries.get(it) }))
        assertEquals(ids, (1..4).map { adapter.getItemId(it) })
        // View types also shift by one. Position 0 is the new date and positions 1 to 4 repeat the
        // old types.
        assertEquals(listOf(2, 2, 51, 52, 52), (0 until 5).map { adapter.getItemViewType(it) })
    }

    @Test
    fun aLeftSwipePastTheThresholdRepliesAndVibratesOnce() {
        val adapter = MsgListAdapter(inflater, VkViewPoolProvider(), VkViewPoolProvider())
        adapter.setEntries(AdapterEntryList(listOf(AdapterEntry().apply { type = 51; parentMsg = MsgFromUser().apply { localId = 5; text = "Hi" } })))
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        // Measuring and laying out at 480×800 makes RecyclerView create and bind the child at
        // position 0. Without it, getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val row = list.getChildViewHolder(list.getChildAt(0)) as VhMsg
        val replies = mutableListOf<SwipeToReplyItemTouchCallback.SwipeableHolder>()
        val swipe = SwipeToReplyItemTouchCallback(context) { replies += it }
        // ItemTouchHelper packs 8 direction bits per action state, and ACTION_STATE_SWIPE is 1, so
        // `LEFT shl 8` is the left bit of the swipe-state byte. The row has to allow a left swipe.
        assertEquals(ItemTouchHelper.LEFT shl 8, swipe.getMovementFlags(list, row) and (ItemTouchHelper.LEFT shl 8))
        val canvas = Canvas()
        val vibrator = shadowOf(context.getSystemService(android.os.Vibrator::class.java))
        swipe.onSelectedChanged(row, ItemTouchHelper.ACTION_STATE_SWIPE)
        // A 30dp drag with the finger still down must move the content but stay short of the
        // vibration point.
        swipe.onChildDraw(canvas, list, row, -Screen.dp(30).toFloat(), 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true)
        assertTrue(row.contentView.translationX < 0f)
        assertEquals(0L, vibrator.milliseconds)
        // Going out to 200dp and back to 190dp while still active must have vibrated. No reply is
        // sent while the finger is down.
        swipe.onChildDraw(canvas, list, row, -Screen.dp(200).toFloat(), 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true)
        swipe.onChildDraw(canvas, list, row, -Screen.dp(190).toFloat(), 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true)
        assertNotEquals(0L, vibrator.milliseconds)
        assertTrue(replies.isEmpty())
        // released: it replies once, then the row springs back
        swipe.onChildDraw(canvas, list, row, -Screen.dp(180).toFloat(), 0f, ItemTouchHelper.ACTION_STATE_SWIPE, false)
        swipe.clearView(list, row)
        assertEquals(listOf(row), replies)
        assertEquals(0f, row.contentView.translationX)
        // a short swipe does not reply
        swipe.onSelectedChanged(row, ItemTouchHelper.ACTION_STATE_SWIPE)
        // A 40dp drag released this way ends with no second reply, so the count stays at 1.
        swipe.onChildDraw(canvas, list, row, -Screen.dp(40).toFloat(), 0f, ItemTouchHelper.ACTION_STATE_SWIPE, false)
        swipe.clearView(list, row)
        assertEquals(1, replies.size)
    }
}
