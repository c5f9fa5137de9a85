/*
 * Robolectric tests that drive ChatActivity and MsgViewActivity against an ImEngine whose
 * VKApiManager talks to an in-memory ApiServer parsed from the sample data file. Each test first
 * calls open(), which installs a new engine as the global ImEngine.instance and starts its sync
 * before the activity is built. Results that arrive later are polled with waitFor. Server-side
 * effects such as message events and read states are checked straight in the store JSON, while
 * player effects are read from the AudioMsgPlayer.instance singleton.
 */
package com.vtosters.lite.im

import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import apiserver.ApiServer
import com.vk.api.sdk.VKApiManager
import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.audiomsg.player.Speed
import com.vk.core.extensions.values
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.messages.MsgScreenshot
import com.vtosters.lite.R
import device.MediaStoreProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** The dialog bar, the voice message bar with the message view it opens, and the screenshot notice, joined to the chat screen. */
@RunWith(RobolectricTestRunner::class)
class ChatBarsTest {

    /**
     * JUnit makes a new instance of the class for each test method, so each test parses its own
     * copy of the sample, and writes made by one test's server calls are not seen by another test.
     */
    private val store = JSONObject(java.io.File(ApiServer.SAMPLE).readText())

    private fun open(dialogId: Int): ActivityController<ChatActivity> {
        // The global engine is replaced before the activity is built, so the activity and every
        // later ImEngine.instance lookup in the test use this server and this store.
        ImEngine.instance = ImEngine(VKApiManager(ApiServer(store))).also { it.sync() }
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra(ChatActivity.DIALOG_ID, dialogId)
        // setup() takes the activity through create, start and resume. The screenshot test relies
        // on the chat being resumed and later calls pause() on this controller.
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
    }

    /**
     * Runs pending main-looper tasks and checks the condition up to 100 times, sleeping 20 ms
     * between tries, which is roughly two seconds. On timeout it returns without failing, so the
     * assertion that follows reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /** Oleg's chat, whose voice message a tap plays. */
    private fun openPlayingTheVoiceMessage(): ChatActivity {
        val chat = open(3).get()
        val list = chat.findViewById<ViewGroup>(R.id.vkim_chat_list_container)
        // A RecyclerView only creates its item views after a measure and layout, and find() can
        // only search views that exist.
        layOut(list)
        // The label must match a TextView's whole text exactly. The !! makes the test fail if no
        // such row is laid out.
        find(list, "\u25B6 0:12")!!.performClick()
        return chat
    }

    private fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 2000)
    }

    /**
     * A depth-first search in child order that returns the first matching TextView. A TextView
     * that does not match is not a ViewGroup, so it falls through to null.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun annasChatShowsItsBarWhoseButtonsAct() {
        val chat = open(2).get()
        val bar = chat.findViewById<View>(R.id.content_buttons)
        // isShown is true only when the bar and all of its ancestors are visible and attached, so
        // this waits until the bar really appears.
        waitFor { bar.isShown }
        assertEquals("Anna has a birthday today! See https://example.invalid/gifts", chat.findViewById<TextView>(R.id.content_text).text.toString())
        find(bar, "Send a gift")!!.performClick()
        // The button's effect reaches the server later. The store gains the "message_events" array
        // only when the server records the event, so its presence is the signal to wait for.
        waitFor { store.has("message_events") }
        // The payload is compared as a string, spacing included.
        assertEquals("{\"gift\": \"birthday\"}", store.getJSONArray("message_events").getJSONObject(0).getString("payload"))
        chat.findViewById<View>(R.id.content_hide).performClick()
        waitFor { !bar.isShown }
        assertFalse(bar.isShown)
    }

    @Test
    fun aVoiceMessagePlaysChangesSpeedAndStops() {
        val chat = openPlayingTheVoiceMessage()
        val player = AudioMsgPlayer.instance
        assertTrue(player.isPlaying)
        assertEquals(701, player.currentTrack!!.localId)
        assertEquals("Oleg Sidorov", chat.findViewById<TextView>(R.id.title).text.toString())
        // A single tap is expected to move the speed to 1.5x.
        chat.findViewById<View>(R.id.speed_container).performClick()
        assertEquals(Speed.X1_5, player.speed)
        chat.findViewById<View>(R.id.play_pause).performClick()
        assertFalse(player.isPlaying)
        // Closing clears the current track and also hides the bar, which the last assertion checks
        // through play_pause.
        chat.findViewById<View>(R.id.close).performClick()
        assertNull(player.currentTrack)
        assertFalse(chat.findViewById<View>(R.id.play_pause).isShown)
    }

    @Test
    fun theVoiceBarOpensItsMessageAloneWhichIsReadSharesCopiesPlaysSeeksAndStops() {
        val chat = openPlayingTheVoiceMessage()
        // The dialog has one unread message before the message view opens, so the drop to 0 below
        // shows that opening it marked the message as read.
        assertEquals(1, ImEngine.instance.dialogs[3]!!.countUnread)
        (chat.findViewById<View>(R.id.play_pause).parent as View).performClick()
        val intent = shadowOf(chat).nextStartedActivity
        val view = Robolectric.buildActivity(MsgViewActivity::class.java, intent).setup().get()
        val root = view.findViewById<ViewGroup>(android.R.id.content)
        layOut(root)
        waitFor { ImEngine.instance.dialogs[3]!!.countUnread == 0 }
        assertEquals(0, ImEngine.instance.dialogs[3]!!.countUnread)
        // Reads the third message in the store's own order and checks the read flag the server
        // wrote back.
        assertEquals(1, store.getJSONArray("messages").getJSONObject(2).getInt("read_state"))

        view.findViewById<View>(R.id.vkim_msg_view_share).performClick()
        // Share starts a chooser, and the send intent with the text is carried inside it as
        // EXTRA_INTENT.
        val share = shadowOf(view).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Send me the photos, please", share.getStringExtra(Intent.EXTRA_TEXT))
        view.findViewById<View>(R.id.vkim_msg_view_copy).performClick()
        val clipboard = view.getSystemService(ClipboardManager::class.java)
        assertEquals("Send me the photos, please", clipboard.primaryClip!!.getItemAt(0).text.toString())

        val player = AudioMsgPlayer.instance
        view.findViewById<View>(R.id.vkim_msg_view_stop).performClick()
        assertNull(player.currentTrack)
        find(root, "\u25B6 0:12")!!.performClick()
        assertTrue(player.isPlaying)
        assertEquals(701, player.currentTrack!!.localId)
        val seek = view.findViewById<SeekBar>(R.id.vkim_msg_view_seek)
        // The listener is called directly with fromUser = true. Progress 500 giving 6000 ms fits a
        // 0..1000 scale over the 12-second track: 500 / 1000 × 12000 = 6000.
        shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, 500, true)
        assertEquals(6000, player.positionMs)
        view.findViewById<View>(R.id.vkim_msg_view_stop).performClick()
        assertNull(player.currentTrack)
    }

    @Test
    fun aScreenshotWhileTheChatShowsSendsOneNotice() {
        // Runs before the chat opens, and the MediaStore inserts below go through it.
        MediaStoreProvider.install()
        val chat = open(2)
        // Inserts an image row named like a screenshot, in the "Screenshots" bucket, into the
        // external images URI.
        fun screenshot(name: String) = RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, name); put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "Screenshots") })
        // Counts the screenshot-notice messages held by the engine.
        fun notices() = ImEngine.instance.msgs.values().count { it is MsgScreenshot }
        screenshot("Screenshot_1.png")
        waitFor { notices() > 0 }
        assertEquals(1, notices())
        // The second screenshot comes while the chat is paused.
        chat.pause()
        screenshot("Screenshot_2.png")
        // The condition is expected never to become true, so this waits the full time before the
        // count is checked again and must still be 1.
        waitFor { notices() > 1 }
        assertEquals(1, notices())
    }
}
