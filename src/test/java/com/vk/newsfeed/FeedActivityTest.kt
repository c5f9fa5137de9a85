/*
 * Robolectric tests of the feed screen: counts and likes in footers, repost cards, post menus, the
 * topic picker, an HTML5 entry and the comments screen. setUp points VKApiManager.instance at
 * ApiServer.fromSetting(), and tests both read and edit server.store. A test opens FeedActivity
 * and uses waitFor until asynchronous requests settle. It lays the list out at a fixed 480 × 2000
 * so that view holders exist, then taps through click(). Assertions cover both the views and the
 * store. Adapter positions such as 0, 1, 2, 3, 4, 6 and 7 depend on the order of the sample feed.
 */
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
import com.vk.newsfeed.html5.Html5View
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.DrawableWrapper
import android.widget.ImageView
import org.robolectric.annotation.GraphicsMode
import android.widget.Button
import android.widget.FrameLayout
import org.json.JSONObject
import java.time.Duration
import com.vk.common.links.WEB_SITE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedActivityTest {

    /**
     * The server whose JSON store the tests inspect and edit directly.
     */
    private lateinit var server: ApiServer
    /**
     * Kept so the HTML5 test can drive pause, stop and destroy on the same activity.
     */
    private lateinit var feed: ActivityController<FeedActivity>

    @Before
    fun setUp() {
        server = ApiServer.fromSetting()
        VKApiManager.instance = VKApiManager(server)
    }

    /**
     * Polls up to 200 times, 20 ms apart, for at most about 4 s, running pending main-looper tasks
     * each round. On timeout it returns quietly and leaves the failure to the assertion that
     * follows.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun storedPost(ownerId: Int, id: Int): JSONObject {
        val posts = server.store.getJSONArray("posts")
        // first throws NoSuchElementException if no stored post has both ids.
        return (0 until posts.length()).map { posts.getJSONObject(it) }.first { it.getInt("owner_id") == ownerId && it.getInt("id") == id }
    }

    private fun openFeed(): RecyclerView {
        feed = Robolectric.buildActivity(FeedActivity::class.java).setup()
        val activity = feed.get()
        // The first child of the content view is cast to RecyclerView, and the cast fails for any
        // other layout.
        val list = activity.window.decorView.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) as RecyclerView }
        // Waits until the first page has reached the adapter, otherwise layout would bind nothing.
        waitFor { list.adapter!!.itemCount > 0 }
        layout(list)
        return list
    }

    private fun layout(list: RecyclerView) {
        shadowOf(Looper.getMainLooper()).idle()
        // An exact measure and layout makes RecyclerView bind the rows that fit in 2000 px.
        // findViewHolderForAdapterPosition returns null for rows that were not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
    }

    /** A tap that the footer's double-tap guard lets through (the clock restarts with each test). */
    private fun click(view: View) {
        // clicks lives in the companion and grows across the class, so the advances are 1 s, 2 s
        // and so on, and each is longer than the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(++clicks))
        view.performClick()
    }

    /** The like count and state that the first footer shows after a new layout. */
    private fun likes(list: RecyclerView): Pair<String, Boolean> {
        // Lays out again so that a rebind after the like shows up in the returned views.
        layout(list)
        val footer = firstFooter(list)
        // The count text paired with the selected state of the like button.
        return footer.findViewById<TextView>(R.id.tv_likes).text.toString() to footer.findViewById<View>(R.id.likes).isSelected
    }

    /** The footer of Anna's post (the second newest: 4 likes, 2 comments, 1530 views). */
    private fun firstFooter(list: RecyclerView): View = list.findViewHolderForAdapterPosition(4)!!.itemView

    @Test
    fun footerShowsCountsAndLikeChangesCountAndStore() {
        val list = openFeed()
        val footer = firstFooter(list)
        assertEquals("4", footer.findViewById<TextView>(R.id.tv_likes).text.toString())
        // 1530 views are shortened to "1.5K".
        assertEquals("1.5K", footer.findViewById<TextView>(R.id.views).text.toString())
        // The comment count is read from contentDescription, not from the visible text.
        assertEquals("2 comments", footer.findViewById<TextView>(R.id.comments).contentDescription)

        click(footer.findViewById(R.id.likes))
        // Local state changes as soon as the list is laid out again.
        assertEquals("5" to true, likes(list))
        // The store changes asynchronously, so this polls for it.
        waitFor { storedPost(2, 11).getJSONObject("likes").getInt("count") == 5 }
        assertEquals(1, storedPost(2, 11).getJSONObject("likes").getInt("user_likes"))
    }

    /** Whether the first footer's like icon is the filled heart (its middle drawn) after a new layout. */
    private fun filledHeart(list: RecyclerView): Boolean {
        layout(list)
        // The icon's current drawable must be a DrawableWrapper around a BitmapDrawable, or a cast
        // fails.
        val icon = (firstFooter(list).findViewById<ImageView>(R.id.iv_likes).drawable.current as DrawableWrapper).drawable as BitmapDrawable
        // Any opacity at the centre pixel counts as the filled heart, since the outline leaves the
        // middle clear.
        return Color.alpha(icon.bitmap.getPixel(icon.bitmap.width / 2, icon.bitmap.height / 2)) > 0
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aLikedFooterShowsTheFilledHeartAndAnUnlikedOneTheOutline() {
        val list = openFeed()
        assertFalse(filledHeart(list))
        click(firstFooter(list).findViewById(R.id.likes))
        assertTrue(filledHeart(list))
    }

    @Test
    fun failingLikeRollsBackWithToast() {
        val list = openFeed()
        // Changing the stored id to 99 means the server no longer finds post 2_11, and the like
        // request fails.
        storedPost(2, 11).put("id", 99)
        val footer = firstFooter(list)
        click(footer.findViewById(R.id.likes))
        waitFor { ShadowToast.getLatestToast() != null }
        // After the failure the count and selected state roll back to "4" and false.
        assertEquals("4" to false, likes(list))
        assertEquals("likes.add failed: 100 Post not found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun postWithoutCommentsHidesTheCommentCount() {
        // The post at position 2 has no comments.
        val footer = openFeed().findViewHolderForAdapterPosition(2)!!.itemView
        // The count text is empty and the description falls back to "Comment".
        assertEquals("", footer.findViewById<TextView>(R.id.comments).text.toString())
        assertEquals("Comment", footer.findViewById<TextView>(R.id.comments).contentDescription)
    }

    @Test
    fun repostShowsItsCardAndATapOpensTheVideo() {
        val list = openFeed()
        // Position 1 is a repost card.
        val card = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Travel Club", card.findViewById<TextView>(R.id.feedback_text_container).text.toString())
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.icon).visibility)
        val info = card.findViewById<TextView>(R.id.feed_header_date).text as Spanned
        // The text is passed as the message so that a failure shows the actual line.
        assertTrue(info.toString(), info.toString().endsWith(", video F"))
        // The date line holds exactly one image span.
        assertEquals(1, info.getSpans(0, info.length, ImageSpan::class.java).size)

        click(card)
        val opened = shadowOf(card.context as Activity).nextStartedActivity
        // The video is passed as owner_id plus id.
        assertEquals("-10_301", opened.getStringExtra(VideoActivity.VIDEO))
    }

    @Test
    fun photoRepostOpensThePhotoUnlessFlaggedNegative() {
        // A bare Activity hosts a RepostHolder that is tested apart from the feed.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val photo = """{"owner_id": 5, "id": 1, "post_type": "photo", "attachments": [{"type": "photo", "photo": {"id": 7, "owner_id": 5}}]}"""
        val holder = RepostHolder(android.widget.FrameLayout(host))
        holder.bindEntry(Post(JSONObject(photo), JSONObject()))
        assertEquals("photo", holder.itemView.findViewById<TextView>(R.id.feed_header_date).text.toString())
        click(holder.itemView)
        // The photo link is WEB_SITE followed by photo<owner>_<id>, which gives photo5_7.
        assertEquals("${WEB_SITE}photo5_7", shadowOf(host).nextStartedActivity.dataString)

        // With this flags value, the same tap starts no activity.
        holder.bindEntry(Post(JSONObject(photo).put("flags", 1048576), JSONObject()))
        click(holder.itemView)
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun commentsOfAPostShowItsVideoWhoseTapOpensIt() {
        val comments = openComments()
        // The video view is taken as the thumbnail's parent.
        val video = comments.findViewById<View>(R.id.thumb).parent as View
        // 3725 s is shown as 1:02:05, that is 1 h 2 min 5 s.
        assertEquals("1:02:05", video.findViewById<TextView>(R.id.upload_fail_progress_text).text.toString())
        assertEquals("Video: Evening swim, 1 hour 2 minutes 5 seconds", video.contentDescription.toString())
        assertEquals(View.GONE, video.findViewById<View>(R.id.video_restriction_stub).visibility)

        click(video)
        // This time the id is a positive owner 3 with video 302.
        assertEquals("3_302", shadowOf(comments).nextStartedActivity.getStringExtra(VideoActivity.VIDEO))
    }

    @Test
    fun restrictedVideoInACommentShowsTheStub() {
        // Edits the first wall comment's first video attachment before the comments screen loads
        // it.
        val video = server.store.getJSONArray("wall_comments").getJSONObject(0).getJSONArray("attachments").getJSONObject(0).getJSONObject("video")
        video.put("restriction", JSONObject().put("can_play", 0))
        val comments = openComments()
        assertEquals(View.GONE, comments.findViewById<View>(R.id.thumb).visibility)
        // With can_play 0, both the thumbnail and the duration text are hidden.
        assertEquals(View.GONE, comments.findViewById<View>(R.id.upload_fail_progress_text).visibility)
        assertEquals("This video is restricted", comments.findViewById<TextView>(R.id.video_restriction_stub).text.toString())
    }

    /** Opens the menu of the post whose text row is at [position]; the texts of its items. */
    private fun menu(list: RecyclerView, position: Int): List<String> {
        layout(list)
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView as android.view.ViewGroup
        click(row.getChildAt(1) as Button)
        val items = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        return (0 until items.adapter.count).map { items.adapter.getItem(it).toString() }
    }

    private fun choose(item: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val items = dialog.listView
        // Taps the item whose text matches exactly. first throws if there is none, and idle() runs
        // the action.
        shadowOf(dialog).clickOnItem((0 until items.adapter.count).first { items.adapter.getItem(it) == item })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search for the first RecyclerView in a view tree, returning null if there is
     * none.
     */
    private fun recyclerIn(v: View): RecyclerView? = v as? RecyclerView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { recyclerIn(g.getChildAt(it)) }.firstOrNull() }

    private fun rowText(list: RecyclerView, position: Int): String {
        layout(list)
        // The first child of the row is read as its TextView.
        return ((list.findViewHolderForAdapterPosition(position)!!.itemView as android.view.ViewGroup).getChildAt(0) as TextView).text.toString()
    }

    @Test
    fun ownPostMenuDeletesThenRestores() {
        val list = openFeed()
        // Position 0 is the signed-in user's own post, 1_12.
        val own = menu(list, 0)
        assertTrue(own.toString(), own.containsAll(listOf("Copy link", "Edit", "Pin", "Set topic", "Archive", "Delete")))
        assertTrue(own.none { it == "Hide" || it == "Report" })
        choose("Delete")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After deletion the row is replaced by "Post deleted".
        waitFor { rowText(list, 0) == "Post deleted" }
        assertEquals(1, storedPost(1, 12).getInt("deleted"))

        // A deleted post's menu offers only Restore.
        assertEquals(listOf("Restore"), menu(list, 0))
        choose("Restore")
        waitFor { rowText(list, 0).endsWith("Worth seeing") }
        assertEquals(0, storedPost(1, 12).getInt("deleted"))
    }

    @Test
    fun anothersPostMenuUnsubscribesAndThePostLeavesTheFeed() {
        val list = openFeed()
        // Position 3 is the menu of another user's post, 2_11.
        val others = menu(list, 3)
        assertTrue(others.toString(), others.containsAll(listOf("Hide", "Not interested", "Doubtful content", "Report", "Add to bookmarks")))
        assertTrue(others.none { it == "Delete" || it == "Edit" })
        // Records the row count so the removal can be measured.
        val rows = list.adapter!!.itemCount
        choose("Unsubscribe from comments")
        // The post leaves the feed with two fewer adapter rows.
        waitFor { list.adapter!!.itemCount == rows - 2 }
        // The next post moves up into position 3.
        assertTrue(rowText(list, 3).endsWith("Our trip video"))
        // The server records the unsubscribed post as "2_11".
        assertEquals("2_11", server.store.getJSONArray("newsfeed_unsubscribed").getString(0))
    }

    @Test
    fun topicPickerKeepsATappedTopicUntilDone() {
        val list = openFeed()
        // Opens the own post's menu only so that Set topic can be chosen.
        menu(list, 0)
        choose("Set topic")
        // The picker appears asynchronously, so this waits until a RecyclerView exists in it.
        waitFor { recyclerIn(ShadowDialog.getLatestDialog().window!!.decorView) != null }
        val sheet = ShadowDialog.getLatestDialog() as AlertDialog
        val topics = recyclerIn(sheet.window!!.decorView)!!
        layout(topics)
        topics.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Tapping a topic does not dismiss the sheet; only the positive button commits it.
        assertTrue(sheet.isShowing)
        sheet.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // optInt yields 0 while the post has no topic_id, so this waits for the value 2.
        waitFor { storedPost(1, 12).optInt("topic_id") == 2 }
        assertEquals(2, storedPost(1, 12).optInt("topic_id"))
    }

    @Test
    fun html5EntryShowsItsPageFromTheScreensPool() {
        val list = openFeed()
        // Position 7 is a FrameLayout wrapping the Html5View.
        val page = (list.findViewHolderForAdapterPosition(7)!!.itemView as FrameLayout).getChildAt(0) as Html5View
        assertEquals("data:text/html,<h1>Travel Club quiz</h1>", shadowOf(page).lastLoadedUrl)
        // Pausing the activity is forwarded to the page, and stop followed by destroy destroys it.
        feed.pause()
        assertTrue(shadowOf(page).wasOnPauseCalled())
        feed.stop().destroy()
        assertTrue(shadowOf(page).wasDestroyCalled())
    }

    @Test
    fun commentsOfAMissingPostFailAsAnApiError() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // a deleted post: wall.getById answers no item, while its comments still come
        storedPost(-10, 7).put("deleted", 1)
        // Only the ids are given, so the screen has to fetch the post itself.
        val missing = Post(JSONObject("""{"owner_id": -10, "id": 7}"""), JSONObject())
        Robolectric.buildActivity(CommentsActivity::class.java, CommentsActivity.intent(host, missing)).setup()
        waitFor { ShadowToast.getLatestToast() != null }
        // The toast text is passed as the message, so a mismatch shows it.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast() == "wall.getById failed: 100 Post not found")
    }

    /** Taps the comments of the group's post (-10_7) in the feed and opens the screen that the tap starts. */
    private fun openComments(): Activity {
        val list = openFeed()
        val feed = list.context as Activity
        // Position 6 is the group's post, and the tap goes to its comments button.
        click(list.findViewHolderForAdapterPosition(6)!!.itemView.findViewById(R.id.comments))
        // Builds the comments activity from the intent that the tap started.
        val comments = Robolectric.buildActivity(CommentsActivity::class.java, shadowOf(feed).nextStartedActivity).setup().get()
        // thumb appears once the comments and their video have loaded.
        waitFor { comments.findViewById<View>(R.id.thumb) != null }
        return comments
    }

    companion object {
        /**
         * Shared by every test in the class and never reset, so each click() waits one second
         * longer than the previous one.
         */
        private var clicks = 0L
    }
}
