/*
 * Calls PostsController's like, copy-link, delete, hide and pin actions directly, then checks the
 * Post objects, the notifications sent and the ApiServer store. setUp installs a manager on a new
 * server from fromSetting() and builds a bare Activity. It then loads the feed synchronously,
 * keeping only Post entries, and adds a listener for notification 102 that records each argument
 * in events. waitFor runs main-looper tasks until the asynchronous store changes appear.
 */
package com.vk.newsfeed.controllers

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import apiserver.ApiServer
import com.vk.api.sdk.VKApiManager
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import com.vtosters.lite.auth.VKAccountManager
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class PostsControllerTest {

    private lateinit var server: ApiServer
    private lateinit var activity: Activity
    private lateinit var posts: List<Post>
    /**
     * Arguments of each notification 102, in order.
     */
    private val events = ArrayList<Any>()

    @Before
    fun setUp() {
        server = ApiServer.fromSetting()
        VKApiManager.instance = VKApiManager(server)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Blocks for the first emission. The store assertions show that posts[0], posts[1] and
        // posts[2] are 1_12, 2_11 and -10_7.
        posts = NewsfeedGet().toObservable().blockingFirst().filterIsInstance<Post>()
        // Registered again in each setUp against the controller's notification center.
        NewsfeedController.notificationCenter().add(102) { events.add(it) }
    }

    /**
     * Up to 200 rounds, 20 ms apart, each running pending main-looper tasks. It returns quietly on
     * timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun stored(ownerId: Int, id: Int): JSONObject {
        val all = server.store.getJSONArray("posts")
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getInt("owner_id") == ownerId && it.getInt("id") == id }
    }

    @Test
    fun likeThenUnlikeWhileInFlightChangesOnlyLocalState() {
        val post = posts[1]
        PostsController.setLiked(post, true, activity, "feed")
        // Unliking right after liking returns the local post to not liked with 4 likes, and each
        // call sends one event carrying the post.
        PostsController.setLiked(post, false, activity, "feed")
        assertFalse(post.liked)
        assertEquals(4, post.likesCount)
        assertEquals(listOf<Any>(post, post), events)
        // The like request still reaches the server, so the stored count ends at 5 while the
        // object shows 4.
        waitFor { stored(2, 11).getJSONObject("likes").getInt("count") == 5 }
        assertEquals(5, stored(2, 11).getJSONObject("likes").getInt("count"))
    }

    @Test
    fun likeNeedsASignedInAccount() {
        // With uid 0 there is no signed-in account, so the like neither changes the post nor sends
        // an event.
        VKAccountManager.current().uid = 0
        PostsController.setLiked(posts[1], true, activity, "feed")
        assertFalse(posts[1].liked)
        assertEquals(emptyList<Any>(), events)
    }

    @Test
    fun copyLinkPutsThePostsAddressOnTheClipboard() {
        PostsController.copyLink(posts[1])
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text ends with the wall path of post 2_11.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.endsWith("/wall2_11"))
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deleteAndHideChangeTheStore() {
        PostsController.deletePost(posts[2], activity)
        // Deletion sends a notification once it completes, and the store shows deleted set to 1.
        waitFor { events.isNotEmpty() }
        assertEquals(1, stored(-10, 7).getInt("deleted"))
        // a post without a source bans its author at once
        PostsController.hideEntry(activity, posts[1], "feed")
        // optJSONArray gives null until the server creates the ban list, so this waits for exactly
        // one entry.
        waitFor { server.store.optJSONArray("newsfeed_bans")?.length() == 1 }
        // The banned id is the author's, 2.
        assertEquals(2, server.store.getJSONArray("newsfeed_bans").getInt(0))
    }

    @Test
    fun aFinishedRequestKeepsNothingItsCallerGave() {
        var pinned = false
        // Once onPinned is cleared, the Runnable is reachable only through the controller and the
        // weak reference.
        var onPinned: Runnable? = Runnable { pinned = true }
        val held = WeakReference(onPinned)
        PostsController.pinPost(posts[0], activity, onPinned)
        // Drops the test's own strong reference.
        onPinned = null
        waitFor { pinned }
        assertEquals(1, stored(1, 12).getInt("is_pinned"))
        // Runs gc on each poll until the Runnable is collected, which shows the controller kept no
        // reference after finishing.
        waitFor { System.gc(); held.get() == null }
        // Fails if the Runnable is still reachable after every poll.
        assertNull(held.get())
    }
}
