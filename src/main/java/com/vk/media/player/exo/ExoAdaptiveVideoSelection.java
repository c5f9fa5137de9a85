/*
 * Adapts ExoPlayer's bandwidth-driven video track choice to the device screen and lets callers
 * override it. On the first updateSelectedTrack call, formats with more pixels than the display
 * are blacklisted and a quality value is stored for each track; after every adaptive update, a
 * portrait-only pass may set preferredIndex. getSelectedIndex answers with forcedIndex, then
 * preferredIndex, then the adaptive pick. onFormatChanged blacklists the top tracks once when a
 * format's resolution is not in the group. SelectionHolder builds each instance and hands it the
 * previous instance's rank map.
 */
package com.vk.media.player.exo;

import android.graphics.Point;
import android.os.SystemClock;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import base.helpers.firebase.config.FirebaseHelper;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;
import com.vk.log.L;
import com.vk.media.player.ExoPlayerBase;
import com.vk.media.player.PlayerTypes;
import com.vk.media.player.video.ExoVideoSourceBase;
import com.vk.media.player.video.UrlExoVideoSource;
import com.vk.metrics.eventtracking.VkTracker;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class ExoAdaptiveVideoSelection extends AdaptiveTrackSelection {

    private static final String LOG_TAG = "com.vk.media.player.exo.ExoAdaptiveVideoSelection";
    private final ExoPlayerBase player;
    /**
     * The same map object is passed on by SelectionHolder to every later instance, so
     * getTrackRanks callers keep seeing one map across rebuilds.
     */
    private final SparseIntArray trackRanks;
    /**
     * A value of -1 in either index means no override.
     */
    private int preferredIndex = -1;
    private int forcedIndex = -1;
    /**
     * Stays 0 until the first update; onFormatChanged treats 0 as not yet initialized and does
     * nothing.
     */
    private int pixelCount = 0;
    private boolean initialized;
    private boolean fallbackApplied;

    /**
     * The 0.75f is the bandwidth fraction, so only three quarters of the measured bandwidth counts
     * when the adaptive logic picks a track.
     */
    private ExoAdaptiveVideoSelection(SparseIntArray trackRanks, TrackGroup group, int[] tracks, ExoPlayerBase player, BandwidthMeter bandwidth) {
        super(group, tracks, TrackSelection.TYPE_UNSET, bandwidth, DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS, DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
                DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS, 0.75f, DEFAULT_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE, ImmutableList.of(), Clock.DEFAULT);

        this.player = player;
        this.trackRanks = trackRanks;
    }

    /**
     * A format counts only if both width and height match exactly.
     */
    private boolean containsResolution(int width, int height) {
        TrackGroup group = getTrackGroup();

        if (group != null) {
            for (int index = 0; index < group.length; index++) {
                Format format = group.getFormat(index);

                if (format.height == height && format.width == width) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keys are selection indices; the larger side is passed as width, so 720x1280 and 1280x720 get
     * the same quality value.
     */
    private void updateTrackRanks() {
        trackRanks.clear();
        for (int i = 0; i < length(); i++) {
            Format format = getFormat(i);
            int width = Math.max(format.width, format.height);
            int height = Math.min(format.width, format.height);

            trackRanks.put(i, PlayerTypes.getQuality(width, height));
        }
    }

    /**
     * Tracks are ordered by descending bitrate. With a 1080-wide portrait screen, current index 0
     * and widths 1920, 1280, 640, k=2 is the first narrower lower-bitrate track, so preferredIndex
     * becomes 1. In landscape preferredIndex keeps its previous value.
     */
    private void selectFallbackTrack() {
        Point px = Util.getCurrentDisplayModeSize(player.getContext());

        // portrait only: prefer the track just above the first lower-bitrate one narrower than the screen
        if (px.x < px.y) {
            // Reads the parent's choice directly so an earlier preferredIndex or forcedIndex does
            // not feed back into this pass.
            int currentIndex = super.getSelectedIndex();
            Format currentFormat = getFormat(currentIndex);
            int nextIndex = currentIndex;
            long now = SystemClock.elapsedRealtime();

            for (int k = 1; k < length(); k++) {
                Format format = getFormat(k);
                if (currentFormat.bitrate > format.bitrate && format.width < px.x && !isBlacklisted(k, now)) {
                    nextIndex = k - 1;
                    break;
                }
            }
            // Landing on the current index clears the override instead of pinning it.
            preferredIndex = nextIndex == currentIndex ? -1 : nextIndex;
        }
    }

    /**
     * Blacklisting with Long.MAX_VALUE keeps a track out for this instance's lifetime.
     */
    private void disableOversizedTracks() {
        final Point px = Util.getCurrentDisplayModeSize(player.getContext());

        pixelCount = px.x * px.y;

        // disable formats over certain resolution
        int disabled = 0;

        // A zero pixel count skips the loop entirely.
        for (int i = 0, l = length(); i < length() && pixelCount > 0; i++) {
            Format format = getFormat(i);

            boolean report = false;
            if (format.width * format.height > pixelCount) {
                blacklist(i, Long.MAX_VALUE);
                disabled++;
                // With three oversized tracks, the first two are blacklisted and the loop stops
                // there, leaving the third selectable; the stopping format is not logged.
                if (l - disabled == 1) break; // only one video rendition
                report = true;
            }

            L.log(LOG_TAG, (report
                    ? "disable"
                    : "enable") + " format " + format.toString() + " max " + px.x + "x" + px.y);
        }
    }

    /**
     * forcedIndex wins over preferredIndex, which wins over the adaptive choice.
     */
    @Override
    public int getSelectedIndex() {
        if (forcedIndex > -1) {
            return forcedIndex;
        }

        return preferredIndex > -1
                ? preferredIndex
                : super.getSelectedIndex();
    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, List<? extends com.google.android.exoplayer2.source.chunk.MediaChunk> queue, MediaChunkIterator[] mediaChunkIterators) {
        // Oversized tracks must be blacklisted before the first adaptive update so it cannot pick
        // them.
        if (!initialized) {
            initialized = true;

            disableOversizedTracks();
            updateTrackRanks();
        }

        super.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, availableDurationUs, queue, mediaChunkIterators);

        // Runs after the parent update so it compares against the freshly chosen track.
        selectFallbackTrack();
    }

    public void onFormatChanged(@Nullable Format format) {
        // Skips single-track groups and repeats: the fallback fires at most once per instance.
        if (format == null || fallbackApplied || pixelCount == 0 || this.length() == 1) return;

        int formatWidth = format.width;
        int formatHeight = format.height;

        Format currentFormat = getFormat(getSelectedIndex());

        // Both width and height must differ from the selected format, and the resolution must be
        // absent from the group.
        if (currentFormat.width != formatWidth
                && currentFormat.height != formatHeight
                && !containsResolution(formatWidth, formatHeight)) {

            //check only in fallback
            fallbackApplied = true;

            // disable highest bitrate for video
            blacklist(0, Long.MAX_VALUE);
            // With exactly two tracks only index 0 is removed, so one track stays selectable.
            if (this.length() > 2) {
                // additionally disable the 2nd
                blacklist(1, Long.MAX_VALUE);
            }

            // The event is sent only when FirebaseHelper reports enabled and the source is a
            // UrlExoVideoSource.
            if (FirebaseHelper.INSTANCE.isEnabled() && player != null) {
                ExoVideoSourceBase source = player.getVideoSource();

                if (source instanceof UrlExoVideoSource) {
                    UrlExoVideoSource videoSource = (UrlExoVideoSource) source;
                    VkTracker.INSTANCE.track(ExoMediaEventsFactory.createFallbackEvent(videoSource.getMediaId(), videoSource.getMediaInfo()));
                }
            }
        }
    }

    /**
     * Any value below 0 clears the override.
     */
    public void setForcedIndex(int index) {
        this.forcedIndex = index;
    }

    public SparseIntArray getTrackRanks() {
        return trackRanks;
    }

    /**
     * Remembers the last selection it built so the player can reach it and its rank map.
     */
    public final static class SelectionHolder implements ExoTrackSelection.Factory {

        private final ExoPlayerBase playerBase;
        private ExoAdaptiveVideoSelection selection;

        public SelectionHolder(ExoPlayerBase playerBase, final DefaultBandwidthMeter bm) {
            this.playerBase = playerBase;
        }

        @Override
        public ExoTrackSelection[] createTrackSelections(ExoTrackSelection.Definition[] definitions, BandwidthMeter bandwidthMeter, MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline) {
            ExoTrackSelection[] selections = new ExoTrackSelection[definitions.length];
            for (int i = 0; i < definitions.length; i++) {
                ExoTrackSelection.Definition d = definitions[i];
                if (d != null) {
                    // A definition with one track gets a fixed selection, so none of the
                    // screen-size logic applies to it.
                    selections[i] = d.tracks.length == 1 ? new FixedTrackSelection(d.group, d.tracks[0]) : createTrackSelection(d.group, bandwidthMeter, d.tracks);
                }
            }
            return selections;
        }

        public ExoTrackSelection createTrackSelection(TrackGroup group, BandwidthMeter bandwidthMeter, int... tracks) {
            // Reusing the previous map means a new selection starts with the old ranks until its
            // first update clears and refills them.
            SparseIntArray lastTrackRanks = selection == null
                    ? new SparseIntArray()
                    : selection.getTrackRanks();

            selection = new ExoAdaptiveVideoSelection(lastTrackRanks, group, tracks, playerBase, bandwidthMeter);
            return selection;
        }

        @Nullable
        public ExoAdaptiveVideoSelection getSelection() {
            return selection;
        }

        /**
         * The screen-size check applies only before any adaptive selection exists; afterwards
         * every format, including null, is allowed.
         */
        public boolean isFormatAllowed(@Nullable Format format) {
            if (selection == null) {
                Point px = Util.getCurrentDisplayModeSize(playerBase.getContext());

                if (format != null && format.height * format.width > px.x * px.y) {
                    L.log(LOG_TAG, "incorrect" + " format " + format.toString() + " max " + px.y + "x" + px.x);
                    return false;
                }
            }

            return true;
        }
    }
}
