package com.vk.newsfeed

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.vk.api.sdk.VKApiManager
import com.vk.medianative.R
import org.json.JSONObject
import java.time.Duration
import org.junit.Assert.assertEquals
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

    /** The footer of the first post (Anna's, 4 likes, 2 comments, 1530 views). */
    private fun firstFooter(list: RecyclerView): View = list.findViewHolderForAdapterPosition(1)!!.itemView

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
        val footer = openFeed().findViewHolderForAdapterPosition(3)!!.itemView
        assertEquals("", footer.findViewById<TextView>(R.id.comments).text.toString())
        assertEquals("Comment", footer.findViewById<TextView>(R.id.comments).contentDescription)
    }

    companion object {
        private var clicks = 0L
    }
}
