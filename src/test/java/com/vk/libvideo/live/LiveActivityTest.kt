/*
 * Runs the live stream screen against a local API server. It checks the chat, its comment menu,
 * stream events, the add button and the gifts panel through the views and the server's JSON store.
 * Setup waits until the chat shows four rows, two comments then two announcements, so every test
 * starts from that list. Views are found by walking the whole window tree, and the chat is taken
 * as its first RecyclerView.
 */
package com.vk.libvideo.live

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.vk.api.sdk.VKApiManager
import com.vk.libvideo.R
import com.vk.libvideo.live.views.gifts.GiftsView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveActivityTest {

    private lateinit var server: ApiServer
    private lateinit var activity: LiveActivity

    /**
     * The server is built and installed before the activity, so the activity's first requests go
     * to it.
     */
    @Before
    fun setUp() {
        server = ApiServer.fromSetting()
        VKApiManager.instance = VKApiManager(server)
        activity = Robolectric.buildActivity(LiveActivity::class.java).setup().get()
        waitFor { views<RecyclerView>().first().adapter?.itemCount == 4 }
    }

    /**
     * Up to 200 rounds, each with 50 ms of looper time and a 20 ms real sleep for background
     * threads. That is about 10 s of looper time before failing with "timed out".
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Pre-order list of the view and all its descendants.
     */
    private fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    private inline fun <reified T : View> views(): List<T> = all(activity.window.decorView).filterIsInstance<T>()

    /**
     * The first shown TextView whose text matches, ignoring case; throws if none matches.
     */
    private fun button(text: String) = views<TextView>().first { it.text.toString().equals(text, true) && it.isShown }

    /**
     * Row texts of the chat with non-breaking spaces made plain; each row is taken to be a
     * TextView.
     */
    private fun rows() = views<RecyclerView>().first().let { chat -> (0 until chat.childCount).map { (chat.getChildAt(it) as TextView).text.toString().replace('\u00A0', ' ') } }

    /**
     * The values of the store's array under key, read anew on each call.
     */
    private fun stored(key: String) = server.store.getJSONArray(key).let { a -> (0 until a.length()).map { a.get(it) } }

    /** Opens the menu of the chat's comment [row] and taps [action]; a confirmation, if any, is accepted. */
    private fun commentAction(row: Int, action: String) {
        views<RecyclerView>().first().getChildAt(row).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val menu = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        shadowOf(menu).clickOnItem(shadowOf(menu).items.indexOfFirst { it.toString() == action })
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        // Only a dialog other than the menu that is still showing counts as a confirmation. The
        // identity check keeps the menu itself from being taken for one.
        if (confirm !== menu && confirm.isShowing) confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun chatShowsTheStreamsCommentsAddsOneAndRunsTheCommentMenu() {
        assertEquals(listOf("Anna Smirnova: Hello from Moscow!", "Travel Club: Welcome to our stream"), rows().take(2))

        views<EditText>().first().setText("Nice view")
        button("Send").performClick()
        // The sent comment joins as the fifth row, after the two announcements, and is stored with
        // from_id 1.
        waitFor { rows().size == 5 }
        assertEquals("Ivan Petrov: Nice view", rows()[4])
        val comment = stored("video_comments").map { it as JSONObject }.last()
        assertEquals(1, comment.getInt("from_id"))
        assertEquals("Nice view", comment.getString("text"))

        // Each menu action is awaited through its toast and then checked in the store. Like sets
        // user_likes on the first stored comment, and ban adds one entry to group_bans. Delete
        // drops a row and leaves ids 2 and 3 stored.
        commentAction(0, "Like")
        waitFor { ShadowToast.getTextOfLatestToast() == "You liked the comment" }
        assertEquals(1, (stored("video_comments")[0] as JSONObject).getJSONObject("likes").getInt("user_likes"))

        commentAction(0, "Ban user")
        waitFor { ShadowToast.getTextOfLatestToast() == "User banned" }
        assertEquals(listOf<Any>("10_2"), stored("group_bans"))

        commentAction(0, "Delete")
        waitFor { rows().size == 4 }
        assertEquals("Comment deleted", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(2, 3), stored("video_comments").map { (it as JSONObject).getInt("id") })
    }

    @Test
    fun ownCommentBelowTheAnnouncementsOpensItsMenu() {
        views<EditText>().first().setText("Nice view")
        button("Send").performClick()
        waitFor { rows().size == 5 }
        // The own comment sits at row 4, below the announcements, and its menu still opens and
        // copies.
        commentAction(4, "Copy")
        assertEquals("Comment copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun streamsEventsReachTheChatAsAnnouncementsWhileItIsOpen() {
        assertEquals(listOf("Your friend Oleg Sidorov has joined", "Anna Smirnova joined the community Travel Club"), rows().drop(2))
        // An event added to the store while the screen is open reaches the chat as a fifth row.
        server.store.getJSONArray("live_events").put(JSONObject().put("owner_id", -10).put("video_id", 401).put("id", 3).put("type", "friend_enter").put("from_id", 4))
        waitFor { rows().size == 5 }
        assertEquals("Your friend Maria Volkova has joined", rows()[4])
    }

    @Test
    fun addButtonSubscribesToTheStreamsCommunity() {
        // The button is tapped only once its fade-in has finished. Success means Subscribed at
        // full alpha and is_member 1 on the stored community.
        waitFor { button("Subscribe").alpha == 1f }
        button("Subscribe").performClick()
        waitFor { views<TextView>().any { it.text.toString() == "Subscribed" && it.alpha == 1f } }
        assertEquals(1, server.store.getJSONArray("groups").getJSONObject(0).getInt("is_member"))
    }

    @Test
    fun giftsPanelOpensAndSendsTheSelectedGift() {
        val gifts = views<GiftsView>().first()
        button("Gifts").performClick()
        waitFor { gifts.isOpen }
        val grid = gifts.findViewById<RecyclerView>(R.id.liveGiftsRecycle)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        gifts.findViewById<View>(R.id.liveGiftsSendButt).performClick()
        // Sending waits for both the server balance of 7 and the panel closing. The balance text
        // then shows 7, the first sent gift has id 2, and the activity keeps running.
        waitFor { server.store.getInt("gift_balance") == 7 && !gifts.isOpen }
        assertEquals("Your balance: 7 votes", gifts.findViewById<TextView>(R.id.liveGiftsBalance).text.toString())
        assertEquals(2, (stored("sent_gifts")[0] as JSONObject).getInt("gift_id"))
        assertFalse(activity.isFinishing)
    }
}
