/*
 * Builds a SimpleExoPlayer from the owner's context and the given renderers, track selector and
 * load control, running on the handler's looper, and registers itself as its own analytics
 * listener. Each prepare marks the source prepared and re-arms a one-time ready report, so the
 * first STATE_READY after it invokes the owner's onReady callback once. Decoded video sizes are
 * turned into quality ids for the owner. dispatchState replays readiness and the stored quality to
 * a state listener that arrives late.
 */
package com.vk.media.player.exo

import android.os.Handler
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.vk.media.player.ExoPlayerBase
import com.vk.media.player.PlayerTypes

/**
 * The engine of [ExoPlayerBase]: an ExoPlayer that knows whether its source is prepared, reports
 * readiness, the quality of the video being decoded and playback errors to its owner.
 */
class VKExoPlayer(
    private val owner: ExoPlayerBase,
    trackSelector: DefaultTrackSelector,
    loadControl: DefaultLoadControl,
    private val selectionHolder: ExoAdaptiveVideoSelection.SelectionHolder,
    renderersFactory: RenderersFactory,
    handler: Handler
) : SimpleExoPlayer(SimpleExoPlayer.Builder(owner.getContext(), renderersFactory)
    .setTrackSelector(trackSelector).setLoadControl(loadControl).setLooper(handler.looper)), AnalyticsListener {

    /**
     * prepared and readyReported are set by prepare and cleared by resetState; quality stays -1
     * while unknown, and dispatchState then skips it.
     */
    private var prepared = false
    private var quality = -1
    private var readyReported = false

    init {
        addAnalyticsListener(this)
        // Attaches the owner's view at once if it already has one; otherwise no view is attached
        // here.
        owner.getTextureView()?.let { setVideoTextureView(it) }
    }

    fun isPrepared() = prepared

    fun setPrepared(prepared: Boolean) {
        this.prepared = prepared
    }

    override fun prepare(mediaSource: MediaSource, resetPosition: Boolean, resetState: Boolean) {
        prepared = true
        readyReported = false
        super.prepare(mediaSource, resetPosition, resetState)
    }

    override fun prepare(mediaSource: MediaSource) = prepare(mediaSource, true, true)

    fun isPlaybackActive() = playWhenReady && playbackState == Player.STATE_READY

    /**
     * Only playWhenReady counts, so a player that is buffering with playWhenReady true is not
     * paused.
     */
    fun isPaused() = !playWhenReady

    fun isEnded() = playbackState == Player.STATE_ENDED

    /** pause(false) plays. */
    fun pause(pause: Boolean) {
        playWhenReady = !pause
    }

    fun resetState(releaseAnalytics: Boolean) {
        prepared = false
        readyReported = false
        // Quality is kept unless analytics are released, so after a reset dispatchState can still
        // replay the last quality.
        if (releaseAnalytics) quality = -1
    }

    fun setQuality(quality: Int) {
        this.quality = quality
    }

    /** Tells a newly set state listener what is known already. */
    fun dispatchState() {
        val listener = owner.getStateListener() ?: return
        if (owner.isReady()) listener.onFirstFrameRendered(owner)
        if (quality != -1) listener.onQualityChanged(owner, quality, false)
    }

    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
        if (state == Player.STATE_READY && !readyReported) {
            readyReported = true
            owner.getOnReadyCallback()?.invoke()
        }
    }

    override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format) {
        // Formats with an unknown size, such as Format.NO_VALUE (-1), are skipped; 1280x720 has
        // shorter side 720 and maps to quality 5.
        if (format.width > 0 && format.height > 0) {
            owner.notifyQualityChanged(PlayerTypes.getQuality(format.width, format.height))
        }
    }

    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: ExoPlaybackException) {
        owner.getStateListener()?.onError(owner, error.type)
    }
}
