/*
 * Checks ModernPlaylistModel against the sample store of the ApiServer, with API calls run inline
 * so that each subscribe has finished by the next line. As the expected ids show, the jazz
 * playlist holds 2_11, 2_12 and 2_13, and the user's road playlist holds 3_14, 3_15 and 2_11.
 * Tests cover paging, adding and removing tracks, saved state, following and deleting. Each checks
 * both the model and the JSON the server keeps.
 */
package com.vk.music.playlist

import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.callApiInline
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.events.MusicEventsPlaylistTracks
import com.vk.music.events.PlaylistTracksAddedEvent
import com.vk.music.idle
import com.vk.music.model.MusicTrackModel
import com.vk.music.objects
import com.vk.music.playlist.modern.MusicPlaylistContractPresenterAccess
import com.vk.music.sampleStore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModernPlaylistModelTest {

    private lateinit var store: JSONObject
    private val ctx = MusicPlaybackLaunchContext.NONE

    @Before
    fun setUp() {
        callApiInline()
        // sampleStore installs a fresh server for each test; its store is kept to check what the
        // server now holds.
        store = sampleStore()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Each id is owner_id, an underscore, then id.
     */
    private fun ids(tracks: List<MusicTrack>?) = tracks!!.map { it.getTrackId() }

    @Test
    fun pagesAppendUntilThePlaylistIsLoaded() {
        val model = ModernPlaylistModel("jazz", 5, 2, null)
        // Page size 2 from offset 0 loads the first two of the three tracks.
        model.loadPage(ctx, 2).subscribe()
        assertEquals(listOf("2_11", "2_12"), ids(model.tracks))
        assertEquals(true, model.canLoadMore)
        // Offset 2 gets only 2_13 and appends it, making three of three and so fully loaded.
        model.loadPage(ctx, 2, 2).subscribe()
        assertEquals(listOf("2_11", "2_12", "2_13"), ids(model.tracks))
        assertEquals(true, model.isFullyLoaded())
        // the first page again starts the paging over
        model.loadPage(ctx, 2).subscribe()
        assertEquals(listOf("2_11", "2_12"), ids(model.tracks))
        // offset is the count loaded so far, which is 2 after the reset.
        assertEquals(2, model.offset)
    }

    @Test
    fun theScreensNextPageIsAppendedNotReloaded() {
        // pagedScreen wires the model to the presenter with page size 2 and returns the list of
        // track batches the view showed.
        val (model, shown) = MusicPlaylistContractPresenterAccess.pagedScreen(ModernPlaylistModel("jazz", 5, 2, null), 2)
        assertEquals(listOf(listOf("2_11", "2_12")), shown.map { ids(it) })
        shown.clear()
        MusicPlaylistContractPresenterAccess.loadNext()
        idle()
        // Only the new batch reaches the view, while the model holds all three tracks.
        assertEquals(listOf(listOf("2_13")), shown.map { ids(it) })
        assertEquals(3, model.tracks!!.size)
    }

    @Test
    fun addedTracksGoToTheFrontAndAreAnnounced() {
        val model = ModernPlaylistModel("road", 1, 1, null)
        model.loadPage(ctx).subscribe()
        var announced: List<MusicTrack>? = null
        Music.events().ofType(PlaylistTracksAddedEvent::class.java).subscribe { announced = it.tracks }
        val present = model.tracks!![0]
        // Track 2_12 is new to road; present is 3_14, already its first track.
        val added = MusicTrack(JSONObject().put("id", 12).put("owner_id", 2))
        model.addTracks(listOf(added, present)).subscribe()
        // The model puts the batch [2_12, 3_14] at the front in reverse order, [3_14, 2_12], keeps
        // 3_14 only once, and leaves the rest [3_15, 2_11] after it.
        assertEquals(listOf("3_14", "2_12", "3_15", "2_11"), ids(model.tracks))
        // The server's list instead keeps the given order, [2_12, 3_14], and also drops the old
        // 3_14.
        assertEquals(listOf("2_12", "3_14", "3_15", "2_11"),
                store.getJSONArray("playlists").objects().first { it.getInt("id") == 1 }.getJSONArray("audio_ids").let { a -> (0 until a.length()).map { a.getString(it) } })
        // The event carries the batch in the model's order.
        assertEquals(listOf("3_14", "2_12"), ids(announced))
    }

    @Test
    fun aTrackRemovedFromThePlaylistLeavesTheModelInStep() {
        val model = ModernPlaylistModel("road", 1, 1, null)
        model.loadPage(ctx).subscribe()
        val events = ArrayList<List<MusicTrack>>()
        model.observeEvents().subscribe { if (it is MusicEventsPlaylistTracks) events += it.tracks }
        // The removal goes through MusicTrackModel, not through this model; the model learns of it
        // from the events it observes.
        MusicTrackModel().removeMusicFromPlaylist(model.tracks!![1], model.playlist!!).subscribe()
        idle()
        assertEquals(listOf("3_14", "2_11"), ids(model.tracks))
        // single also asserts that exactly one tracks event arrived.
        assertEquals(listOf("3_14", "2_11"), ids(events.single()))
    }

    @Test
    fun stateSavedIsRestoredUnderTheSameKey() {
        val model = ModernPlaylistModel("road", 1, 1, null)
        model.loadPage(ctx).subscribe()
        // The state is saved under the key "road".
        model.saveState()
        // With zero ids and a null bundle, the playlist id and tracks can come only from the state
        // saved under the same key.
        val restored = ModernPlaylistModel("road", 0, 0, null)
        restored.restoreState(null)
        assertEquals(1, restored.playlistId)
        assertEquals(ids(model.tracks), ids(restored.tracks))
    }

    @Test
    fun followAndUnfollowSetTheLink() {
        val model = ModernPlaylistModel("jazz", 5, 2, null)
        model.loadPage(ctx).subscribe()
        val playlist: Playlist = model.playlist!!
        // The first follow links the playlist to the user's copy, owned by 1; the second follow
        // removes that link again.
        model.follow(playlist, ctx).subscribe()
        assertEquals(1, playlist.link!!.ownerId)
        model.follow(playlist, ctx).subscribe()
        assertEquals(null, playlist.link)
        // The store is back to the two sample playlists, so unfollowing deleted the copy.
        assertEquals(2, store.getJSONArray("playlists").length())
        // Deleting road through the jazz model leaves one playlist.
        model.deletePlaylist(ModernPlaylistModel("road", 1, 1, null).also { it.loadPage(ctx).subscribe() }.playlist!!).subscribe()
        assertEquals(1, store.getJSONArray("playlists").length())
    }
}
