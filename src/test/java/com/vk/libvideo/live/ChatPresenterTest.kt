/*
 * Exercises the live chat presenter with a real RecyclerView as its view. The stub view only hands
 * the adapter to the list, so tests read either the adapter's items or the rows laid out on
 * screen. Events are built by one helper, and each test calls start before adding anything.
 */
package com.vk.libvideo.live

import android.app.Activity
import android.content.Context
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.common.VideoFile
import com.vk.dto.group.Group
import com.vk.dto.live.LiveEventModel
import com.vk.dto.user.UserProfile
import com.vk.dto.video.VideoOwner
import com.vk.libvideo.ColorRes
import com.vk.libvideo.live.views.chat.ChatContract
import com.vk.libvideo.live.views.chat.ChatPresenter
import com.vk.libvideo.live.views.chat.ChatRecyclerAdapter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatPresenterTest {

    /**
     * JUnit creates a new instance per test, so the activity, list and presenter are rebuilt for
     * each test.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val chat = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
    private val me = UserProfile(JSONObject("""{"id": 1, "first_name": "Ivan", "last_name": "Petrov"}"""))
    private val anna = UserProfile(JSONObject("""{"id": 2, "first_name": "Anna", "last_name": "Smirnova", "sex": 1}"""))
    /**
     * The video belongs to owner -10 and allows comments. The user passed next is the viewer whose
     * own comment echoes are checked below.
     */
    private val presenter = ChatPresenter(VideoOwner(VideoFile().apply { ownerId = -10; videoId = 401; canComment = true }), me, null, true,
            object : ChatContract.View {
                override fun getContext(): Context = activity
                override fun setAdapter(adapter: ChatRecyclerAdapter) { chat.adapter = adapter }
                override fun onChatReady() {}
                override fun scrollToBottom() {}
                override fun onEventAdded(event: LiveEventModel) {}
                override fun onEventRemoved() {}
            })

    /**
     * A null user makes the event come from -10 with a group attached, matching the video's owner.
     * Otherwise the event comes from the user's uid with no group.
     */
    private fun event(id: Int, user: UserProfile?, text: String?, time: Long = System.currentTimeMillis()) =
            LiveEventModel().also { it.id = id; it.fromId = user?.uid ?: -10; it.user = user; it.group = if (user == null) Group(10, "Travel Club") else null; it.text = text; it.time = time }

    /**
     * Attaches the list and measures it with both specs 0, which means UNSPECIFIED with size 0. It
     * lays the list out at 480x800 and reads each row's text, turning non-breaking spaces into
     * plain ones.
     */
    private fun shownRows(): List<String> {
        activity.setContentView(chat)
        chat.measure(0, 0)
        chat.layout(0, 0, 480, 800)
        return (0 until chat.childCount).map { (chat.getChildAt(it) as android.widget.TextView).text.toString().replace('\u00A0', ' ') }
    }

    @Test
    fun announcementIsHighlightedAndShownAndOwnCommentEchoesAreDropped() {
        presenter.start()
        presenter.addEnterAnnouncement(event(5, anna, null))
        val text = (chat.adapter as ChatRecyclerAdapter).items[0].formattedText as Spanned
        assertEquals("Your friend Anna Smirnova has joined", text.toString())
        // Exactly one colour span is expected, covering the friend's name once padding is trimmed,
        // in the transparent-white chat colour.
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals("Anna Smirnova", text.substring(text.getSpanStart(span), text.getSpanEnd(span)).trim())
        assertEquals(ContextCompat.getColor(activity, ColorRes.live_white_chat_transparent), span.foregroundColor)

        val now = System.currentTimeMillis()
        // Comment 6 is added with the flag true, then again with false and a later time. Only one
        // row is expected, so the second is dropped as an echo. Comment 8 has empty text and
        // yields no row.
        presenter.addComment(event(6, me, "Hi all", now), true)
        presenter.addComment(event(6, me, "Hi all", now + 100), false)
        presenter.addComment(event(7, null, "Welcome", now), false)
        presenter.addComment(event(8, anna, "", now), false)
        val rows = shownRows()
        assertEquals(listOf("Your friend Anna Smirnova has joined", "Ivan Petrov: Hi all", "Travel Club: Welcome"), rows)
        // Item 2 is the comment from -10, the video's owner, so it is marked as the owner's.
        assertTrue((chat.adapter as ChatRecyclerAdapter).items[2].isOwner)
    }

    @Test
    fun eachAddedRowIsReportedAsInserted() {
        presenter.start()
        val inserted = ArrayList<Int>()
        chat.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted.add(positionStart) }
        })
        // Enter, subscribe, share and plain events each report one insertion, at positions 0 to 3
        // in order.
        presenter.addEnterAnnouncement(event(5, anna, null))
        presenter.addSubscribeAnnouncement(event(6, anna, null).also { it.targetId = 1 }, null, me)
        presenter.addShareAnnouncement(event(7, anna, null), null, null, VideoFile().apply { title = "Lake" })
        presenter.addEvent(event(8, anna, null), false)
        assertEquals(listOf(0, 1, 2, 3), inserted)
    }
}
