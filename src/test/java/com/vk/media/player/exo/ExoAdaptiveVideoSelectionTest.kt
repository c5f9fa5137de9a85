/*
 * Checks the track selection that ExoAdaptiveVideoSelection builds for an ExoPlayerImpl. Its
 * SelectionHolder rejects a 3840x2160 format and accepts a 160x90 one. It creates the selection
 * for a group of three video formats and keeps it for getSelection. After one updateSelectedTrack,
 * the two oversized tracks are blacklisted and the smallest is selected; setForcedIndex then
 * overrides that choice. A format change is tracked as VIDEO.FORMAT_FALLBACK with the media id
 * once FirebaseHelper is enabled.
 */
package com.vk.media.player.exo

import base.helpers.firebase.config.FirebaseHelper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.vk.media.player.ExoPlayerImpl
import com.vk.media.player.video.UrlExoVideoSource
import com.vk.metrics.eventtracking.VkTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExoAdaptiveVideoSelectionTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The player is only constructed, never prepared; its media id "5_7" is expected back in the
     * fallback event.
     */
    private val player = ExoPlayerImpl(context, UrlExoVideoSource("5_7", "file:///video.m3u8", -2))

    private fun format(w: Int, h: Int, bitrate: Int) =
        Format.Builder().setSampleMimeType("video/avc").setWidth(w).setHeight(h).setAverageBitrate(bitrate).build()

    @Test
    fun dropsOversizedRanksForcesAndFallsBack() {
        val holder = ExoAdaptiveVideoSelection.SelectionHolder(player, DefaultBandwidthMeter())
        assertFalse(holder.isFormatAllowed(format(3840, 2160, 1)))
        assertTrue(holder.isFormatAllowed(format(160, 90, 1)))

        val group = TrackGroup(format(3840, 2160, 8_000_000), format(2560, 1440, 4_000_000), format(160, 90, 100_000))
        // One definition covers all three tracks, so the returned array has a single selection,
        // the same one the holder keeps.
        val selections = holder.createTrackSelections(arrayOf(ExoTrackSelection.Definition(group, 0, 1, 2)),
            DefaultBandwidthMeter(), MediaSource.MediaPeriodId(Any()), Timeline.EMPTY)
        val selection = holder.getSelection()!!
        assertEquals(selection, selections[0])
        val chunks = Array<MediaChunkIterator>(3) { MediaChunkIterator.EMPTY }
        // One update pass at position zero with an empty queue; blacklisting and ranks are read
        // only after it.
        selection.updateSelectedTrack(0, 0, C.TIME_UNSET, emptyList(), chunks)

        val now = android.os.SystemClock.elapsedRealtime()
        // Both large tracks are blacklisted at the current time, which leaves only index 2 to be
        // selected.
        assertTrue(selection.isBlacklisted(0, now) && selection.isBlacklisted(1, now))
        assertFalse(selection.isBlacklisted(2, now))
        // The ranks are expected to be 8, 7 and 2, in track order.
        assertEquals(listOf(8, 7, 2), (0 until 3).map { selection.trackRanks[it] })
        assertEquals(2, selection.selectedIndex)
        selection.setForcedIndex(1)
        // The forced index wins even though track 1 is blacklisted.
        assertEquals(1, selection.selectedIndex)

        // The flag is global and stays on after this test; a 500x500 format is not one of the
        // group's three.
        FirebaseHelper.enabled = true
        selection.onFormatChanged(format(500, 500, 1))
        assertEquals("5_7", VkTracker.events.last { it.name == "VIDEO.FORMAT_FALLBACK" }.params["media_id"])
    }
}
