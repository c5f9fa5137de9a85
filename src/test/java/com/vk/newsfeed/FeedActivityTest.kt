package com.vk.newsfeed

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.vk.api.sdk.VKApiManager
import com.vk.dto.newsfeed.entries.Post
import com.vk.libvideo.VideoActivity
import com.vk.medianative.R
import com.vk.newsfeed.holders.RepostHolder
import org.json.JSONObject
import java.time.Duration
import com.vk.common.links.WEB_SITE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedActivityTest {

    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = ApiServer.fromSetting()
        VKApiManager.instance = VKApiManager(server)
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun storedPost(ownerId: Int, id: Int): JSONObject {
        val posts = server.store.getJSONArray("posts")
        return (0 until posts.length()).map { posts.getJSONObject(it) }.first { it.getInt("owner_id") == ownerId && it.getInt("id") == id }
    }

    private fun openFeed(): RecyclerView {
        val activity = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        val list = activity.window.decorView.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) as RecyclerView }
        waitFor { list.adapter!!.itemCount > 0 }
        layout(list)
        return list
    }

    private fun layout(list: RecyclerView) {
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
    }

    /** A tap that the footer's double-tap guard lets through (the clock restarts with each test). */
    private fun click(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(++clicks))
        view.performClick()
    }

    /** The like count and state that the first footer shows after a new layout. */
    private fun likes(list: RecyclerView): Pair<String, Boolean> {
        layout(list)
        val footer = firstFooter(list)
        return footer.findViewById<TextView>(R.id.tv_likes).text.toString() to footer.findViewById<View>(R.id.likes).isSelected
    }

    /** The footer of Anna's post (the second newest: 4 likes, 2 comments, 1530 views). */
    private fun firstFooter(list: RecyclerView): View = list.findViewHolderForAdapterPosition(4)!!.itemView

    @Test
    fun footerShowsCountsAndLikeChangesCountAndStore() {
        val list = openFeed()
        val footer = firstFooter(list)
        assertEquals("4", footer.findViewById<TextView>(R.id.tv_likes).text.toString())
        assertEquals("1.5K", footer.findViewById<TextView>(R.id.views).text.toString())
        assertEquals("2 comments", footer.findViewById<TextView>(R.id.comments).contentDescription)

        click(footer.findViewById(R.id.likes))
        assertEquals("5" to true, likes(list))
        waitFor { storedPost(2, 11).getJSONObject("likes").getInt("count") == 5 }
        assertEquals(1, storedPost(2, 11).getJSONObject("likes").getInt("user_likes"))
    }

    @Test
    fun failingLikeRollsBackWithToast() {
        val list = openFeed()
        storedPost(2, 11).put("id", 99)
        val footer = firstFooter(list)
        click(footer.findViewById(R.id.likes))
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("4" to false, likes(list))
        assertEquals("likes.add failed: 100 Post not found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun postWithoutCommentsHidesTheCommentCount() {
        val footer = openFeed().findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("", footer.findViewById<TextView>(R.id.comments).text.toString())
        assertEquals("Comment", footer.findViewById<TextView>(R.id.comments).contentDescription)
    }

    @Test
    fun repostShowsItsCardAndATapOpensTheVideo() {
        val list = openFeed()
        val card = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Travel Club", card.findViewById<TextView>(R.id.feedback_text_container).text.toString())
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.icon).visibility)
        val info = card.findViewById<TextView>(R.id.feed_header_date).text as Spanned
        assertTrue(info.toString(), info.toString().endsWith(", video F"))
        assertEquals(1, info.getSpans(0, info.length, ImageSpan::class.java).size)

        click(card)
        val opened = shadowOf(card.context as Activity).nextStartedActivity
        assertEquals("-10_301", opened.getStringExtra(VideoActivity.VIDEO))
    }

    @Test
    fun photoRepostOpensThePhotoUnlessFlaggedNegative() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val photo = """{"owner_id": 5, "id": 1, "post_type": "photo", "attachments": [{"type": "photo", "photo": {"id": 7, "owner_id": 5}}]}"""
        val holder = RepostHolder(android.widget.FrameLayout(host))
        holder.bindEntry(Post(JSONObject(photo), JSONObject()))
        assertEquals("photo", holder.itemView.findViewById<TextView>(R.id.feed_header_date).text.toString())
        click(holder.itemView)
        assertEquals("${WEB_SITE}photo5_7", shadowOf(host).nextStartedActivity.dataString)

        holder.bindEntry(Post(JSONObject(photo).put("flags", 1048576), JSONObject()))
        click(holder.itemView)
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun commentsOfAPostShowItsVideoWhoseTapOpensIt() {
        val comments = openComments()
        val video = comments.findViewById<View>(R.id.thumb).parent as View
        assertEquals("1:02:05", video.findViewById<TextView>(R.id.upload_fail_progress_text).text.toString())
        assertEquals("Video: Evening swim, 1 hour 2 minutes 5 seconds", video.contentDescription.toString())
        assertEquals(View.GONE, video.findViewById<View>(R.id.video_restriction_stub).visibility)

        click(video)
        assertEquals("3_302", shadowOf(comments).nextStartedActivity.getStringExtra(VideoActivity.VIDEO))
    }

    @Test
    fun restrictedVideoInACommentShowsTheStub() {
        val video = server.store.getJSONArray("wall_comments").getJSONObject(0).getJSONArray("attachments").getJSONObject(0).getJSONObject("video")
        video.put("restriction", JSONObject().put("can_play", 0))
        val comments = openComments()
        assertEquals(View.GONE, comments.findViewById<View>(R.id.thumb).visibility)
        assertEquals(View.GONE, comments.findViewById<View>(R.id.upload_fail_progress_text).visibility)
        assertEquals("This video is restricted", comments.findViewById<TextView>(R.id.video_restriction_stub).text.toString())
    }

    /** Taps the comments of the group's post (-10_7) in the feed and opens the screen that the tap starts. */
    private fun openComments(): Activity {
        val list = openFeed()
        val feed = list.context as Activity
        click(list.findViewHolderForAdapterPosition(6)!!.itemView.findViewById(R.id.comments))
        val comments = Robolectric.buildActivity(CommentsActivity::class.java, shadowOf(feed).nextStartedActivity).setup().get()
        waitFor { comments.findViewById<View>(R.id.thumb) != null }
        return comments
    }

    companion object {
        private var clicks = 0L
    }
}
