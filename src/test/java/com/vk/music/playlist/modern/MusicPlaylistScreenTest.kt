/*
 * Drives MusicPlaylistActivity as a user would, over the sample data of a fresh ApiServer. API
 * calls run inline and the shared player is stopped before each test. open builds the activity
 * with an optional intent; without one it shows the user's own road playlist, while openJazz
 * passes playlist 5 of owner 2. Helpers walk the view tree to find the list, its texts and the
 * rows of the latest sheet. They lay RecyclerViews out first, because a list that has not been
 * laid out has no row views. Tests tap buttons and sheet rows, then check the store, the player's
 * queue, the clipboard or the activity started.
 */
package com.vk.music.playlist.modern

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.music.Playlist
import com.vk.music.artists.chooser.MusicArtistSelector
import com.vk.music.callApiInline
import com.vk.music.common.Music
import com.vk.music.idle
import com.vk.music.objects
import com.vk.music.sampleStore
import com.vtosters.lite.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The playlist screen over the sample data of the API stand-in, as a user works it. */
@RunWith(RobolectricTestRunner::class)
class MusicPlaylistScreenTest {

    private lateinit var store: JSONObject
    private val player = Music.Models.instance.getPlayerModel()

    @Before
    fun setUp() {
        callApiInline()
        store = sampleStore()
        player.stop()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * setup runs create, start and resume; idle then runs what was posted to the main looper, such
     * as the first page.
     */
    private fun open(intent: Intent? = null): MusicPlaylistActivity {
        val controller = if (intent == null) Robolectric.buildActivity(MusicPlaylistActivity::class.java)
        else Robolectric.buildActivity(MusicPlaylistActivity::class.java, intent)
        return controller.setup().get().also { idle() }
    }

    private fun openJazz(): MusicPlaylistActivity {
        val jazz = Playlist(JSONObject().put("id", 5).put("owner_id", 2).put("title", "Evening jazz"))
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        return open(Intent(context, MusicPlaylistActivity::class.java).putExtra(MusicPlaylistFragment.ARG_PLAYLIST, jazz))
    }

    /**
     * Measures with specs of 0, which are UNSPECIFIED, then lays the first RecyclerView out at
     * 1000 x 2000 so its rows are bound.
     */
    private fun MusicPlaylistActivity.list() = window.decorView.let { findRecycler(it)!! }.also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }

    /**
     * Searches depth-first; the first RecyclerView found wins.
     */
    private fun findRecycler(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findRecycler(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /**
     * Collects every TextView's text depth-first, buttons included, since Button extends TextView.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the row of the latest sheet whose text is [title]. */
    private fun tapSheetRow(title: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        val context = dialog.context
        // Rows are matched by the exact text of the string resource; first throws if the sheet has
        // no such row.
        val row = rows(dialog.window!!.decorView).first { it.text == context.getString(title) }
        row.performClick()
        idle()
    }

    /**
     * Lays out any RecyclerView at 1000 x 3000 before recursing into it, so a sheet's list rows
     * exist as children.
     */
    private fun rows(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is android.view.ViewGroup -> { (view as? RecyclerView)?.let { it.measure(0, 0); it.layout(0, 0, 1000, 3000) }; (0 until view.childCount).flatMap { rows(view.getChildAt(it)) } }
        else -> emptyList()
    }

    @Test
    fun showsTheUsersPlaylistAndPlayAllStartsAtTheFirstTrack() {
        val activity = open()
        val texts = texts(activity.window.decorView)
        // The header reads title, dot and track count; rows read artist, dash and title.
        assertTrue(texts.toString(), texts.contains("Road trip · 3"))
        assertTrue(texts.contains("The Tin Drums - Open Road"))
        assertTrue(texts.contains("Blue Quartet - Night Train"))
        activity.findViewById<View>(R.id.listen_all_btn).performClick()
        idle()
        // Play all starts at the first track, with the whole playlist queued.
        assertEquals("Open Road", player.getCurrentTrack()!!.title)
        assertEquals(3, player.getQueue().size)
    }

    @Test
    fun followAddsTheUsersCopyToTheStoreAndUnfollowRemovesIt() {
        val activity = openJazz()
        activity.findViewById<View>(R.id.follow_edit_btn).performClick()
        idle()
        // Following adds a copy owned by user 1 that points back to playlist 5 through original.
        val copy = store.getJSONArray("playlists").objects().single { it.optInt("owner_id") == 1 && it.has("original") }
        assertEquals(5, copy.getJSONObject("original").getInt("playlist_id"))
        // Laying the list out again lets the header rebind, so the unfollow button shows.
        activity.list()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.unfollow_edit_btn).visibility)
        activity.findViewById<View>(R.id.unfollow_edit_btn).performClick()
        idle()
        assertTrue(store.getJSONArray("playlists").objects().none { it.has("original") })
    }

    @Test
    fun playlistSheetActionsAct() {
        val activity = openJazz()
        // The more button is found as a TextView by its text in the laid-out tree.
        val more = activity.window.decorView.let { rows(it) }.first { it.text == activity.getString(R.string.music_more) }
        more.performClick()
        idle()
        // Copy link puts the playlist's link, built from owner 2 and id 5, on the clipboard.
        tapSheetRow(R.string.hint_copy_link)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://social.example/music/playlist/2_5", clipboard.primaryClip!!.getItemAt(0).text)

        more.performClick(); idle()
        tapSheetRow(R.string.player_shuffle)
        // Shuffle queues the three jazz tracks in some order, so only the set is compared.
        assertEquals(setOf("Night Train", "Slow Rain", "Harbour Lights"), player.getQueue().map { it.title }.toSet())

        more.performClick(); idle()
        tapSheetRow(R.string.add_to_my_music)
        assertEquals(1, store.getJSONArray("playlists").objects().count { it.has("original") })

        more.performClick(); idle()
        // Removal asks for confirmation, which the positive button gives.
        tapSheetRow(R.string.remove_from_my_music)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, store.getJSONArray("playlists").objects().count { it.has("original") })

        more.performClick(); idle()
        tapSheetRow(R.string.playlist_bottom_sheet_artist_title)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(MusicArtistSelector.tag))
    }

    @Test
    fun trackSheetActionsAct() {
        val activity = openJazz()
        val list = activity.list()
        // A row view holds the title at child 0 and the menu button at child 1; row 0 is not a
        // track.
        fun openSheet(row: Int) {
            ((list.findViewHolderForAdapterPosition(row)!!.itemView as android.view.ViewGroup).getChildAt(1)).performClick()
            idle()
        }
        openSheet(1)
        // Row 1 is Night Train; adding it creates an audio owned by user 1 in the store.
        tapSheetRow(R.string.add_to_my_music)
        assertTrue(store.getJSONArray("audios").objects().any { it.optInt("owner_id") == 1 && it.optString("title") == "Night Train" && it.optInt("id") == 2 })

        // With track 99 playing, play next puts row 2, Slow Rain, right after it.
        player.play(null, listOf(com.vk.music.track(99)), com.vk.music.common.MusicPlaybackLaunchContext.NONE)
        openSheet(2)
        tapSheetRow(R.string.play_next)
        assertEquals(listOf("t99", "Slow Rain"), player.getQueue().map { it.title })

        openSheet(1)
        // Recommendations for Night Train start another track and leave Night Train of owner 2 out
        // of the queue.
        tapSheetRow(R.string.music_track_recommendations)
        assertEquals("Slow Rain", player.getCurrentTrack()!!.title)
        assertTrue(player.getQueue().none { it.title == "Night Train" && it.ownerId == 2 })

        openSheet(2)
        tapSheetRow(R.string.music_show_artists)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(MusicArtistSelector.tag))
    }

    /** Lays the list out as on a 1000 x 2000 screen. */
    private fun RecyclerView.screen() = apply {
        // EXACTLY specs fix the size at 1000 x 2000, unlike list, which measures unspecified.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
    }

    private fun RecyclerView.title(row: Int): String {
        // Scrolling and then laying out makes sure the row's view holder exists before it is read.
        scrollToPosition(row)
        screen()
        return ((findViewHolderForAdapterPosition(row)!!.itemView as android.view.ViewGroup).getChildAt(0) as TextView).text.toString()
    }

    private fun RecyclerView.openSheet(row: Int) {
        ((findViewHolderForAdapterPosition(row)!!.itemView as android.view.ViewGroup).getChildAt(1)).performClick()
        idle()
    }

    private fun sheetTexts() = rows(ShadowDialog.getLatestDialog().window!!.decorView).map { it.text.toString() }

    @Test
    fun aLongPlaylistShowsEachTrackOnceInOrder() {
        // Adds 230 audios with ids 101 to 330 and titles s1 to s230, and a playlist 8 that holds
        // them all in order.
        val ids = (1..230).map { i -> store.getJSONArray("audios").put(JSONObject().put("id", 100 + i).put("owner_id", 2).put("title", "s$i")); "2_${100 + i}" }
        store.getJSONArray("playlists").put(JSONObject().put("id", 8).put("owner_id", 2).put("title", "Long").put("audio_ids", JSONArray(ids)))
        // the API answers only when the test lets it, after the screen has been laid out
        val api = TestScheduler()
        // Installed after callApiInline in setUp, so it replaces the trampoline for this test
        // only; tearDown resets it.
        RxJavaPlugins.setIoSchedulerHandler { api }
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val activity = open(Intent(context, MusicPlaylistActivity::class.java)
                .putExtra(MusicPlaylistFragment.ARG_PLAYLIST, Playlist(JSONObject().put("id", 8).put("owner_id", 2))))
        val list = activity.list()
        // Each round lays the list out, scrolls far past its end to ask for the next page, then
        // releases the pending API replies; the test expects four rounds to load all 230 tracks.
        repeat(4) { list.screen().scrollBy(0, 100000); idle(); api.triggerActions(); idle() }

        // 230 tracks plus row 0.
        assertEquals(231, list.adapter!!.itemCount)
        // These audios have no artist, so each title starts with a dash; rows 1, 100, 101 and 230
        // must show s1, s100, s101 and s230.
        assertEquals(listOf(" - s1", " - s100", " - s101", " - s230"), listOf(1, 100, 101, 230).map { list.title(it) })
    }

    @Test
    fun aTrackOfTheUsersOwnPlaylistIsRemovedFromIt() {
        val list = open().list()
        list.openSheet(1)
        // Row 1 of the road playlist is 3_14.
        tapSheetRow(R.string.remove)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val road = store.getJSONArray("playlists").objects().single { it.optInt("id") == 1 }
        // The store keeps 3_15 and 2_11.
        assertEquals("[\"3_15\",\"2_11\"]", road.getJSONArray("audio_ids").toString())
        // Row 0 plus two tracks, with Dust and Sun moved up to row 1.
        assertEquals(listOf(3, "The Tin Drums - Dust and Sun"), listOf(list.adapter!!.itemCount, list.title(1)))
    }

    @Test
    fun theSourceIsOfferedAsItOpens() {
        val audios = store.getJSONArray("audios").objects()
        // Track 15 gets an album that is jazz playlist 5 of owner 2; track 11 gets podcast info.
        audios.single { it.optInt("id") == 15 }.put("album", JSONObject().put("id", 5).put("owner_id", 2).put("title", "Evening jazz"))
        audios.single { it.optInt("id") == 11 }.put("podcast_info", JSONObject())
        val activity = open()
        val list = activity.list()
        list.openSheet(1)
        // Row 1, track 14, has neither, so neither the source nor the episode is offered.
        assertTrue(sheetTexts().none { it == activity.getString(R.string.music_open_source) || it == activity.getString(R.string.music_open_episode) })

        list.openSheet(2)
        tapSheetRow(R.string.music_open_source)
        // Open source starts a playlist screen for the album, owner 2 and id 5.
        val album = shadowOf(activity).nextStartedActivity.getSerializableExtra(MusicPlaylistFragment.ARG_PLAYLIST) as Playlist
        assertEquals(listOf(2, 5), listOf(album.ownerId, album.id))

        list.openSheet(3)
        // A podcast track offers the episode, not the source.
        assertTrue(sheetTexts().none { it == activity.getString(R.string.music_open_source) })
        tapSheetRow(R.string.music_open_episode)
        assertEquals("com.vk.music.podcasts.episode.PodcastEpisodeActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
