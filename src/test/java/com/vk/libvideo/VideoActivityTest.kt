/*
 * Drives the video screen end to end under Robolectric against a local API server whose JSON store
 * the tests read back. Each test opens the activity and waits for the player registered as
 * "video_screen". It then acts on the bottom panel, the More sheet or the ad, and checks views,
 * player state and the stored video. Every wait idles the main looper on each poll, so posted UI
 * work runs while requests complete.
 */
package com.vk.libvideo

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.vk.api.sdk.VKApiManager
import com.vk.bridges.AuthBridge
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.VideoFile
import com.vk.libvideo.bottomsheet.VideoBottomSheet
import com.vk.libvideo.ui.VideoBottomPanelView
import com.vk.media.player.PlayerFactory
import com.vk.media.player.TestMedia
import com.vk.media.player.cache.AutoPlayCacheHolder
import com.vk.metrics.eventtracking.VkTracker
import com.vtosters.lite.R
import device.MediaDecoders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoActivityTest {

    private lateinit var server: ApiServer

    /**
     * Runs before each test. Decoders are installed first, then the server is built and installed
     * as the API manager's instance before any activity sends requests.
     */
    @Before
    fun setUp() {
        MediaDecoders.install()
        server = ApiServer.fromSetting()
        VKApiManager.instance = VKApiManager(server)
    }

    /**
     * Each poll idles the main looper before checking done, so callbacks posted from other threads
     * get to run; what is passed to TestMedia.runUntil along with the condition.
     */
    private fun waitFor(what: String, done: () -> Boolean) = TestMedia.runUntil(what) { shadowOf(Looper.getMainLooper()).idle(); done() }

    /**
     * With video null the extra is null, and the tests then expect the server's first stored
     * video. Returns only once a player is registered as "video_screen".
     */
    private fun open(video: String? = null): VideoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoActivity::class.java).putExtra(VideoActivity.VIDEO, video)
        val activity = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        waitFor("the video") { PlayerFactory.obtain("video_screen") != null }
        return activity
    }

    /**
     * Collects the non-empty texts of visible views in depth-first child order. A view that is not
     * VISIBLE hides its whole subtree, and views that are neither TextView nor ViewGroup add
     * nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The first entry of the server's videos array, read anew on each call so waits see updates.
     */
    private fun storedVideo() = server.store.getJSONArray("videos").getJSONObject(0)

    @Test
    fun playsTheDataFilesVideoUnderItsPanel() {
        val activity = open()
        val panel = activity.findViewById<VideoBottomPanelView>(R.id.bottom_panel)
        // The panel's visible texts in layout order: the title, the view count and three counters.
        assertEquals(listOf("Lake at dawn", "2400 views", "21", "3", "1"), texts(panel))
        val add = panel.findViewWithTag<View>("bottom_add")
        assertEquals(View.VISIBLE, add.visibility)
        // The stored video counts as added, so the button offers removal. The last test clears the
        // added flag through this action.
        assertEquals("Remove from my videos", add.contentDescription)
        val player = PlayerFactory.obtain("video_screen")!!
        waitFor("the end of the video") { player.isEnded() }
        assertEquals(426, player.getVideoSize().width)
        // Playing to the end must have put data into the autoplay cache.
        assertTrue(AutoPlayCacheHolder.gifCache.cacheSpace > 0)
    }

    @Test
    fun videoWithAnAdPlaysTheAdFirst() {
        // Asks for a video that carries an ad. The ad label appears first, while the main player
        // is inactive and has no texture view.
        val activity = open("1_303")
        val label = activity.findViewById<TextView>(R.id.video_ad)
        waitFor("the ad") { label.visibility == View.VISIBLE }
        assertEquals("Ad · 1 s", label.text.toString())
        val player = PlayerFactory.obtain("video_screen")!!
        assertFalse(player.isPlaybackActive())
        assertEquals(null, player.getTextureView())
        // "More" while the ad plays: past the ad's end the video waits for the sheet to close
        activity.findViewById<View>(R.id.more).performClick()
        waitFor("the end of the ad") { label.visibility == View.GONE && player.getTextureView() != null }
        // After the ad, the main player takes the video_display view as its texture and stays
        // paused while the sheet is open. Dismissing the sheet lets it play to the end.
        assertEquals(activity.findViewById<View>(R.id.video_display), player.getTextureView())
        assertTrue(player.isPaused())
        ShadowDialog.getLatestDialog().dismiss()
        waitFor("the end of the video") { player.isEnded() }
    }

    @Test
    fun likeTapAnimatesAndIsSavedOnTheServer() {
        val panel = open().findViewById<VideoBottomPanelView>(R.id.bottom_panel)
        val likes = panel.findViewWithTag<View>("bottom_like")
        // The tap selects the button at once. The count change from 21 to 22 is awaited first on
        // the server and then in the panel's texts.
        likes.performClick()
        assertTrue(likes.isSelected)
        waitFor("the like") { storedVideo().getJSONObject("likes").getInt("count") == 22 }
        waitFor("the count") { texts(panel).contains("22") }
        assertEquals(1, storedVideo().getJSONObject("likes").getInt("user_likes"))
    }

    @Test
    fun actionsFollowTheVideoAndTheUser() {
        // Signed in as user 1, owner 5's video belongs to someone else, and every action for an
        // addable video is listed in this order.
        AuthBridge.get().signIn(1)
        val stranger = VideoFile().apply { ownerId = 5; videoId = 1; canAdd = true }
        assertEquals(listOf(R.id.fave, R.id.add, R.id.video_album_add, R.id.video_copy_link, R.id.share, R.id.video_report),
            VideoBottomSheet.buildMenuActions(stranger).map { it.id })
        // Once the video is a favourite and restricted, only the report action remains.
        stranger.isFavorite = true
        stranger.restriction = VideoFile.Restriction()
        assertEquals(listOf(R.id.video_report), VideoBottomSheet.buildMenuActions(stranger).map { it.id })
        // An own music video with edit and link rights offers going to the artist and attaching a
        // link.
        val own = MusicVideoFile().apply { ownerId = 1; videoId = 2; canAdd = true; canEdit = true; canAttachLink = true }
        assertEquals(listOf(R.id.video_go_to_artist, R.id.attach_link), VideoBottomSheet.buildMenuActions(own).map { it.id })
    }

    /**
     * Finds the row with the given title in the latest dialog's list. The list is measured 480
     * wide and laid out by hand so its rows exist as children. Every row is taken to be a
     * TextView, and no match throws NoSuchElementException.
     */
    private fun sheetRow(title: String): View {
        val list = findList(ShadowDialog.getLatestDialog().window!!.decorView)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { (it as TextView).text == title }
    }

    /**
     * Depth-first search for the first RecyclerView. runCatching swallows the cast failure on leaf
     * views and the empty-result failure of subtrees without a list, so only a tree with no list
     * at all throws.
     */
    private fun findList(view: View): RecyclerView = if (view is RecyclerView) view
        else (0 until (view as ViewGroup).childCount).mapNotNull { runCatching { findList(view.getChildAt(it)) }.getOrNull() }.first()

    @Test
    fun sheetPausesTheVideoAndItsTapsReachTheirActions() {
        val activity = open()
        val player = PlayerFactory.obtain("video_screen")!!
        activity.findViewById<View>(R.id.more).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Opening the sheet is recorded as a tracker event and pauses the inner player.
        assertTrue(VkTracker.events.any { it.name == "VIDEO.DIALOG_CREATED" })
        assertTrue(player.getPlayer()!!.isPaused())

        sheetRow("Copy link").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy link puts the video's link on the clipboard, shows a toast and resumes the player.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.endsWith("/video-10_301"))
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast())
        assertFalse(player.getPlayer()!!.isPaused())

        activity.findViewById<View>(R.id.more).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        sheetRow("Remove from my videos").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Remove asks for confirmation in an AlertDialog, and accepting it clears the added flag
        // of the stored video.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Remove this video from your videos?", shadowOf(confirm).message)
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the removal") { server.store.getJSONArray("videos").getJSONObject(0).getInt("added") == 0 }
    }
}
