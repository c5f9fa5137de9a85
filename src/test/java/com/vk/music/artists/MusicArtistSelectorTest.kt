/*
 * Checks how MusicArtistSelector.show routes from a list of artists. Several artists give a picker
 * fragment, and a single artist with id 0 opens a search screen. An empty list searches for the
 * fallback name, and no list at all shows an error toast. The host is a MusicPlaylistActivity,
 * built lazily once API calls are made inline.
 */
package com.vk.music.artists

import com.vk.dto.music.Artist
import com.vk.music.artists.chooser.MusicArtistSelector
import com.vk.music.callApiInline
import com.vk.music.idle
import com.vk.music.playlist.modern.MusicPlaylistActivity
import com.vk.music.stats.MusicStatsRefer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MusicArtistSelectorTest {

    private val refer = MusicStatsRefer("test")
    private fun artist(id: Int, name: String, searchable: Boolean = true) =
            Artist(JSONObject().put("id", id).put("name", name).put("is_searchable", searchable))

    /**
     * callApiInline must run before the activity is built, so that API calls made during its setup
     * complete on the calling thread; idle then flushes the main-looper work.
     */
    private val activity by lazy {
        callApiInline()
        Robolectric.buildActivity(MusicPlaylistActivity::class.java).setup().get().also { idle() }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun twoArtistsGiveAPickerWhoseRowOpensTheArtist() {
        MusicArtistSelector.show(activity, listOf(artist(501, "Blue Quartet"), artist(0, "Mira Lane"), artist(0, "Nobody", false)), null, refer)
        idle()
        val picker = activity.supportFragmentManager.findFragmentByTag(MusicArtistSelector.tag) as MusicArtistSelector
        // Of the three artists only two rows appear: the one with id 0 and is_searchable false is
        // left out.
        assertEquals(2, picker.itemsList!!.size)
        // Clicking the row with id 501 opens that artist's MusicFragment with the refer string.
        picker.itemClickedFunc!!(picker.itemsList!![0])
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.vk.music.fragment.MusicFragment", intent.component!!.className)
        assertEquals(501, intent.getIntExtra("id", 0))
        assertEquals("test", intent.getStringExtra("refer"))
    }

    @Test
    fun oneArtistWithoutAPageIsSearched() {
        MusicArtistSelector.show(activity, listOf(artist(0, "Mira Lane")), null, refer)
        // No idle is needed here: show itself starts the search activity.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.vk.music.search.MusicSearchFragment", intent.component!!.className)
        assertEquals("Mira Lane", intent.getStringExtra("query"))
    }

    @Test
    fun noArtistSearchesTheFallbackNameElseShowsTheError() {
        MusicArtistSelector.show(activity, emptyList(), "Blue", refer)
        assertNotNull(shadowOf(activity).nextStartedActivity)
        // A null list with no fallback name shows a toast, which needs idle before it is posted.
        MusicArtistSelector.show(activity, null, null, refer)
        idle()
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
    }
}
