/*
 * Wraps one VKExoPlayer for a video view, builds its media source from a video source object and
 * feeds playback events to the vigoVideo and reefAnalytics trackers. setVideoSource is the entry
 * point: it picks a progressive, cached or HLS media source, then prepareSource creates the player
 * on first use, sizing its buffers by clip length, and prepares it. Quality ids pass through
 * selectionHolder, which the track selector, setQuality and getAvailableQualities all share; -2
 * means automatic selection. releaseSoft stops the player but keeps it, while releaseAll also
 * detaches listeners and drops it, so the next source builds a new one. isReady needs both a
 * prepared player and a first rendered frame.
 */
package com.vk.media.player

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.TextureView

import androidx.core.util.Pair

import b.h.p.f.Logger

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.PlayerMessage
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.vigo.metrics.config
import com.vk.core.util.OsUtil
import com.vk.media.player.cache.AutoPlayCacheHolder
import com.vk.media.player.exo.ExoAdaptiveVideoSelection
import com.vk.media.player.exo.ExoMediaSourceAnalyticsListener
import com.vk.media.player.exo.ExoVideoRenderer
import com.vk.media.player.exo.HlsVKProxySupportDataSourceFactory
import com.vk.media.player.exo.VKExoPlayer
import com.vk.media.player.utils.PlayerUtils
import com.vk.media.player.video.ExoVideoSource
import com.vk.media.player.video.ExoVideoSourceBase
import com.vk.media.player.video.UrlExoVideoSource
import com.vk.media.player.video.view.VideoTextureView
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker
import com.vk.reef.Reef
import com.vk.reef.ReefFactory
import com.vk.reef.dto.ContentState.Quality
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vk.vigo.VigoVideo

import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.max

/**
 * Subclasses supply initPlayer and destroy. By default reefAnalytics is built from getReef, so the
 * feature toggle is read once per instance at construction.
 */
abstract class ExoPlayerBase(
    private val context: Context,
    source: ExoVideoSourceBase,
    reefAnalytics: PlayerReefAnalytics = PlayerReefAnalytics(getReef(context))
) : TextOutput, TextureView.SurfaceTextureListener {

    /**
     * One meter is shared by the proxy factory, the default data source factory and
     * selectionHolder, so their bandwidth estimates come from the same samples.
     */
    private val bandwidthMeter = DefaultBandwidthMeter()

    private val extractorsFactory = DefaultExtractorsFactory()
    /**
     * Sorts in descending order; getAvailableQualities uses it to list the highest quality first.
     */
    private val reverseOrder: (Int, Int) -> Int = { first, second -> second.compareTo(first) }
    private val proxyDataSourceFactory = HlsVKProxySupportDataSourceFactory(bandwidthMeter)
    private val defaultDataSourceFactory: DefaultDataSourceFactory = DefaultDataSourceFactory(context, bandwidthMeter, proxyDataSourceFactory)
    /**
     * Passed to the DefaultTrackSelector and the VKExoPlayer when the player is built, so quality
     * changes made here reach the active track selection.
     */
    private val selectionHolder = ExoAdaptiveVideoSelection.SelectionHolder(this, bandwidthMeter)

    /**
     * Holds messages from postDelayed so cancelPendingMessages can cancel them; entries are
     * removed only by that method.
     */
    private val pendingMessages = ArrayList<PlayerMessage>()

    private val vigoVideo = VigoVideo()

    private val vigoAnalytics = PlayerVigoAnalytics(vigoVideo)

    private val analyticsListener = PlayerAnalyticsListener()
    /**
     * Assigned in init from the constructor argument; it is added to the player as an analytics
     * listener and is reset on every release.
     */
    private val reefAnalytics: PlayerReefAnalytics

    private var player: VKExoPlayer? = null
    private var videoSource: ExoVideoSourceBase? = null
    private var mediaSource: MediaSource? = null
    /**
     * 0 or 2; setLiveMode and setVideoSource also pass it to player.repeatMode, where ExoPlayer
     * reads 0 as REPEAT_MODE_OFF and 2 as REPEAT_MODE_ALL, so a looped or live source repeats.
     */
    private var streamType: Int = 0
    private var textureView: VideoTextureView? = null
    /**
     * Starts at -2, which toQuality maps to AUTO; setVideoSource uses -2 to choose HLS over
     * progressive loading.
     */
    private var sourceId: Int = -2
    private var dataSourceFactory: DataSource.Factory = defaultDataSourceFactory
    private val analytics = PlayerAnalytics()

    /**
     * Set only by setReady, when the first frame is rendered; releasePlayer clears it, so isReady
     * turns false after any release.
     */
    private var ready = false
    private var onReadyCallback: (() -> Unit)? = null
    private var stateListener: StateListener? = null
    private var textListener: TextOutput? = null
    private var currentQuality: Int? = null

    /**
     * Kept as a Lazy so the main-looper Handler is built on first use; createPlayer and
     * postDelayed share it.
     */
    private val playerHandlerLazy = lazy {
        Handler(Looper.getMainLooper())
    }

    private val logger: Logger
    /**
     * Taken from a process-wide counter, so each instance gets a distinct number, which also keys
     * the Logger.
     */
    private val id: Int
    private val trackNames = SparseArray<Pair<String, String>>()

    /**
     * Remembers the last requested volume while no player exists; getVolume falls back to it and
     * createPlayer reads it back as the initial volume.
     */
    private var volume = 1f
    val playerHandler: Handler by playerHandlerLazy

    abstract fun initPlayer(videoView: VideoTextureView)

    abstract fun destroy()

    open fun setTextureView(textureView: VideoTextureView?) {
        this.textureView = textureView
    }

    open fun getTextureView(): VideoTextureView? = textureView

    fun setVideoSourceRaw(source: ExoVideoSourceBase) {
        this.videoSource = source
    }

    fun ignoreFlag(flag: Boolean) {

    }

    companion object {

        private val instanceCounter = AtomicInteger()

        /**
         * With FEATURE_REEF on, it first tries config.m?.create() and uses
         * ReefFactory.create(context) only when that yields null; with the feature off it always
         * uses ReefFactory.
         */
        private fun getReef(context: Context): Reef {
            return if (FeatureManager.isEnabled(Features.Type.FEATURE_REEF)) {
                var reef = config.m?.create()

                if (reef == null) {
                    reef = ReefFactory.create(context)
                }

                reef
            } else {
                ReefFactory.create(context)
            }
        }
    }

    init {
        this.videoSource = source
        this.reefAnalytics = reefAnalytics

        vigoVideo.setAnalytics(vigoAnalytics)

        id = instanceCounter.getAndIncrement()
        logger = Logger(id)
    }

    private fun createRenderersFactory(callback: Handler?): RenderersFactory {
        return object : DefaultRenderersFactory(context) {
            /**
             * Replaces the default video renderer list with one ExoVideoRenderer built with
             * MediaCodecSelector.DEFAULT, which posts its events through the callback handler.
             */
            override fun buildVideoRenderers(context: Context, extensionRendererMode: Int, mediaCodecSelector: MediaCodecSelector, enableDecoderFallback: Boolean, eventHandler: Handler, eventListener: VideoRendererEventListener, allowedJoiningTimeMs: Long, out: ArrayList<Renderer>) {
                out.add(ExoVideoRenderer(context, MediaCodecSelector.DEFAULT, allowedJoiningTimeMs, false, callback, eventListener, DefaultRenderersFactory.MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY))
            }
        }
    }

    /**
     * The four buffer values go straight into DefaultLoadControl. The player gets this as its text
     * output, so subtitle cues reach onCues, and it gets the reef and vigo listeners.
     * analyticsListener is added later, per URL source, in setVideoSource.
     */
    private fun createPlayer(minBufferMs: Int, maxBufferMs: Int, playbackBufferMs: Int, rebufferBufferMs: Int, initialVolume: Float): VKExoPlayer {
        val selector = DefaultTrackSelector(selectionHolder)
        val builder = DefaultLoadControl.Builder()
        builder.setAllocator(DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
        builder.setBufferDurationsMs(minBufferMs, maxBufferMs, playbackBufferMs, rebufferBufferMs)
        val loadControl: DefaultLoadControl = builder.build()

        val exoPlayer = VKExoPlayer(
                this,
                selector,
                loadControl,
                selectionHolder,
                createRenderersFactory(playerHandler),
                playerHandler)
        exoPlayer.addAnalyticsListener(reefAnalytics)
        exoPlayer.addListener(vigoAnalytics)

        exoPlayer.addTextOutput(this)
        exoPlayer.volume = initialVolume

        return exoPlayer
    }

    private fun prepareSource(source: MediaSource, startPosition: Long, repeatMode: Int) {
        // The player and its buffer sizes are fixed when the first source is prepared; later
        // sources reuse it until releaseAll clears the player field.
        if (player == null) {
            val min = 15000
            val def = DefaultLoadControl.DEFAULT_MAX_BUFFER_MS

            val urlSource = videoSource as? UrlExoVideoSource

            // Videos shorter than the default max buffer get smaller buffers
            val (minBuffer, maxBuffer) = if (urlSource != null && 0 < urlSource.durationSec()) {
                // Example: a 20 s clip gives 20000 ms; when that is below def the buffers become
                // min max(3750, 5000) = 5000 ms and max 15000 / 2 = 7500 ms. A zero or unknown
                // duration keeps 15000 ms and def.
                if (1000 * urlSource.durationSec() < def) {
                    max(min / 4, 5000) to min / 2
                } else {
                    min to def
                }
            } else {
                min to def
            }

            player = createPlayer(minBuffer, maxBuffer, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS, getVolume())
            vigoAnalytics.setPlayer(player)
        }

        player?.repeatMode = repeatMode

        when {
            // Seeks only for a positive start; prepare then gets resetPosition false, so the seek
            // survives, while a start of 0 lets prepare reset the position.
            startPosition > 0 -> player?.seekTo(startPosition)
        }

        player?.apply {
            // setVideoSource clears the prepared flag before calling in, so a new source is always
            // prepared, while a repeated call with the same state does not prepare again.
            if (!isPrepared())
                prepare(source, startPosition == 0L, true)
        }
    }

    /**
     * Soft release stops the player without resetting it and ends the analytics sessions but keeps
     * the instance and its listeners. Hard release also detaches every listener this class added,
     * releases the player and nulls the field.
     */
    private fun releasePlayer(hard: Boolean, releaseAnalytics: Boolean) {
        player?.apply {
            resetState(releaseAnalytics)
            stop(false)
            vigoVideo.endSession()
            vigoVideo.reset()
            reefAnalytics.reset()
            if (hard) {
                removeListener(vigoAnalytics)
                removeAnalyticsListener(analyticsListener)
                removeAnalyticsListener(reefAnalytics)
                removeTextOutput(this@ExoPlayerBase)
                release()
                this@ExoPlayerBase.player = null
            }
        }
        ready = false
    }

    /**
     * Reads the rank values from the current selection and sorts them highest first. With more
     * than one track it puts -2 (automatic) in front, e.g. ranks {0:3, 1:5, 2:4} give [-2, 5, 4,
     * 3]. A single track gives [3] with no automatic entry, and no selection gives an empty list.
     */
    open fun getAvailableQualities(): MutableList<Int> {
        val result = arrayListOf<Int>()
        selectionHolder.getSelection()?.let {
            val indices = it.getTrackRanks()
            for (i in 0 until indices.size()) {
                result.add(indices.valueAt(i))
            }

            if (result.size > 1) {
                result.sortWith(Comparator { first, second ->
                    reverseOrder(first, second)
                })
                result.add(0, -2)
            }
        }

        return result
    }

    open fun releaseSoft() = releasePlayer(hard = false, releaseAnalytics = false)

    open fun releaseAll() = releasePlayer(hard = true, releaseAnalytics = true)

    /**
     * Maps quality ids to the reef quality enum: -2 is AUTO, 2 to 8 run from P240 to P2160, and
     * every other id, including -3, -1, 0 and 1, is UNKNOWN.
     */
    private fun toQuality(id: Int): Quality = when (id) {
        -3 -> Quality.UNKNOWN
        -2 -> Quality.AUTO
        -1 -> Quality.UNKNOWN
        2 -> Quality.P240
        3 -> Quality.P360
        4 -> Quality.P480
        5 -> Quality.P720
        6 -> Quality.P1080
        7 -> Quality.P1440
        8 -> Quality.P2160
        else -> Quality.UNKNOWN
    }

    fun getVolume() = player?.volume ?: volume
    /**
     * With no player it counts as idle, so setSpeed does nothing before a player exists.
     */
    private fun isIdle(): Boolean = player?.let {
        it.playbackState == Player.STATE_IDLE
    } ?: true

    fun isPlaybackActive(): Boolean = player?.isPlaybackActive() == true
    fun isPaused(): Boolean = player?.isPaused() == true
    fun isEnded(): Boolean = player?.isEnded() == true

    open fun isLiveStream(): Boolean = streamType == 2

    open fun reportStop() {
        vigoVideo.onStop()
        // Passes position and duration at stop time, or 0 for both when no player exists.
        reefAnalytics.onStop(
                player?.currentPosition ?: 0L,
                player?.duration ?: 0L)
        player?.stop()
    }

    /**
     * Soft release keeps the player, so the last media source is prepared again on the same
     * instance and left paused.
     */
    fun resetPlayer() {
        releaseSoft()

        mediaSource?.let { player?.prepare(it) }
        player?.pause(false)
    }

    open fun stopPlayback(showImmediately: Boolean) {
        // showImmediately only decides whether resetState also resets analytics; the player itself
        // is kept.
        releasePlayer(hard = false, releaseAnalytics = showImmediately)
    }

    fun getPlayerAnalytics(): PlayerAnalytics {
        return analytics
    }

    fun setSpeed(speed: Float) {
        if (!isIdle()) {
            // PlaybackParameters takes the speed and pitch; pitch stays at 1.
            player?.setPlaybackParameters(PlaybackParameters(speed, 1f))
        }
    }

    /**
     * -2 clears the forced index (-1) and returns to automatic selection. Any other id is looked
     * up among the rank values, and the matching rank key becomes the forced index: with ranks
     * {0:3, 1:5}, id 5 forces index 1. Both trackers are told about the new quality even when no
     * selection exists yet.
     */
    fun setQuality(id: Int) {
        sourceId = id

        val selection = selectionHolder.getSelection()

        if (selection != null) {
            if (id == -2) {
                selection.setForcedIndex(-1)
            } else {
                val qualityIndex = selection.getTrackRanks().indexOfValue(id)
                val selectedIndex = selection.getTrackRanks().keyAt(qualityIndex)

                selection.setForcedIndex(selectedIndex)
            }
        }

        val typeAndFlag = PlayerTypes.toQualityPair(id)
        vigoVideo.setQuality(id, typeAndFlag, toQuality(id))
        reefAnalytics.setQuality(toQuality(id))
    }

    open fun seekTo(milliseconds: Long) {
        player?.seekTo(milliseconds)
    }

    fun setTextListener(listener: TextOutput) {
        this.textListener = listener
    }

    fun setStateListener(listener: StateListener) {
        stateListener = listener
        // Asks the player to dispatch its state right after the listener is set.
        player?.dispatchState()
    }

    fun setVideoSource(source: ExoVideoSourceBase) {
        videoSource = source

        // analyticsListener is detached while the new source is built and, for URL sources, added
        // again only after prepareSource.
        player?.removeAnalyticsListener(analyticsListener)
        // Clears the prepared flag so prepareSource calls prepare for the new source.
        player?.setPrepared(false)

        when (source) {
            is ExoVideoSource -> {
                val newMediaSource = source.createMediaSource(context)
                mediaSource = newMediaSource
                prepareSource(newMediaSource, source.startPosition(), Player.REPEAT_MODE_OFF)
            }
            is UrlExoVideoSource -> {
                vigoVideo.setSource(source.videoId(), source.url().orEmpty(), source.analyticsType(), source.analyticsSubtype(), source.analyticsContext())
                reefAnalytics.setSource(source.videoId(), source.url().orEmpty(), source.analyticsType(), source.analyticsSubtype(), source.analyticsContext())
                val uri = source.url()

                streamType = if (source.isLooped()) {
                    2
                } else {
                    0
                }
                sourceId = source.qualityId()
                analyticsListener.setUrl(uri)

                // Any quality other than -2 loads a single progressive file, read through
                // AutoPlayCacheHolder.gifCache only for cacheable autoplay sources. -2 loads an
                // HLS stream through the uncached factory.
                val newMediaSource: MediaSource = if (sourceId != -2) {
                    var datasource: DataSource.Factory = dataSourceFactory
                    if (source.canCache() && source.isAutoPlay()) {
                        val cache = AutoPlayCacheHolder.gifCache
                        datasource = CacheDataSourceFactory(cache, dataSourceFactory)
                    }
                    // Uri.parse is given url() directly here, while the trackers above get
                    // url().orEmpty().
                    ProgressiveMediaSource.Factory(datasource, extractorsFactory).createMediaSource(Uri.parse(uri))
                } else {
                    HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(uri))
                }

                mediaSource = newMediaSource

                prepareSource(newMediaSource, source.startPosition(), streamType)
                player?.addAnalyticsListener(analyticsListener)
            }
        }
    }

    /**
     * Despite its name, delay is a playback position in milliseconds: the message runs when
     * playback reaches that point, not after wall-clock time. It is delivered on playerHandler,
     * and nothing is sent when no player exists.
     */
    fun postDelayed(runnable: Runnable, delay: Long) {
        player?.apply {
            val pendingMessage = createMessage(object : PlayerMessage.Target {
                override fun handleMessage(messageType: Int, payload: Any?) {
                    runnable.run()
                }
            })
            pendingMessage.setPosition(delay)
            pendingMessage.setHandler(playerHandler)
            pendingMessages.add(pendingMessage)
            pendingMessage.send()
        }
    }

    /**
     * Forwards subtitle cues from the player to the listener set by setTextListener, if any.
     */
    override fun onCues(list: List<Cue>) {
        textListener?.onCues(list)
    }

    fun setOnReadyCallback(callback: () -> Unit) {
        onReadyCallback = callback
    }

    open fun pause(notify: Boolean) {
        vigoVideo.onPause()
        // Reports the current position and duration, or 0 when no player exists, before pausing.
        reefAnalytics.onPause(
                player?.currentPosition ?: 0L,
                player?.duration ?: 0L)

        player?.pause(notify)
    }

    fun cancelPendingMessages() {
        pendingMessages.onEach {
            it.cancel()
        }
        pendingMessages.clear()
    }

    fun setVolume(volume: Float) {
        this.volume = volume

        // When the workaround applies, a muted request first sets 0.01 and then 0, so the player
        // moves to zero from a nonzero level.
        if (volume == 0f && OsUtil.isVolumeWorkaroundNeeded()) {
            player?.volume = 0.01f
            player?.volume = 0f
        } else {
            player?.volume = volume
        }
    }

    /**
     * Both this and setPlaybackState store the id as currentQuality; the final listener argument
     * is false here and true there.
     */
    fun notifyQualityChanged(qualityId: Int) {
        player?.setQuality(qualityId)

        currentQuality = qualityId
        stateListener?.onQualityChanged(this, qualityId, false)
    }

    fun setPlaybackState(code: Int) {
        currentQuality = code
        stateListener?.onQualityChanged(this, code, true)
    }

    fun getCurrentQuality(): Int? = currentQuality

    fun getTrackNames(): SparseArray<Pair<String, String>> = trackNames

    /**
     * Returns null when no quality is set or it is -1; otherwise it pairs the id with its
     * trackNames entry, which may itself be null.
     */
    fun getQualityInfo(): Pair<Int, Pair<String, String>>? {
        return currentQuality?.let {
            if (it == -1) null else Pair.create(currentQuality, trackNames.get(it))
        }
    }

    fun getVideoSize(): PlayerUtils.BufferRange {
        val format = player?.videoFormat
        if (format == null) {
            return PlayerUtils.BufferRange(0, 0)
        } else {
            // Rotated video swaps its sides; the pixel ratio stretches one of them
            val rotation = format.rotationDegrees
            var w = format.width
            var h = format.height
            val isPortrait90Rotated = (rotation == 90 || rotation == 270)
            // Example: a 1920x1080 frame with 90 or 270 degrees rotation becomes w=1080, h=1920.
            if (isPortrait90Rotated) {
                w = format.height
                h = format.width
            }
            // A ratio above 1 widens: 1280x720 at 1.5 gives 1920x720. A ratio below 1 grows the
            // height instead: 1280x720 at 0.5 gives 1280x1440. Each factor is clamped to 1 when it
            // does not apply.
            var widthScale: Float = format.pixelWidthHeightRatio
            if (widthScale == 1f) {
                return PlayerUtils.BufferRange(w, h)
            }
            if (!(widthScale > 1f)) {
                widthScale = 1f
            }
            var heightDivisor = format.pixelWidthHeightRatio
            if (!(heightDivisor < 1f)) {
                heightDivisor = 1f
            }
            return PlayerUtils.BufferRange(
                    (w * widthScale).toInt(),
                    (h / heightDivisor).toInt())
        }
    }

    fun getBufferedPosition(): Long {
        return player?.bufferedPosition ?: 0L
    }

    fun getBufferedDuration(): Long {
        return player?.totalBufferedDuration ?: 0L
    }

    fun getContext(): Context = context

    /**
     * ExoPlayer's duration is a Long in milliseconds and is truncated to Int here.
     */
    fun getDuration(): Int = player?.duration?.toInt() ?: 0

    fun getId(): Int = id

    fun getLogger(): Logger = logger

    fun getOnReadyCallback(): (() -> Unit)? = onReadyCallback

    fun getPlaybackSpeed(): Float = player?.playbackParameters?.speed ?: 1f

    fun getPlayer(): VKExoPlayer? = player

    fun getAnalytics(): PlayerAnalytics = analytics

    fun getStateListener(): StateListener? = stateListener

    val currentPosition: Int
        get() = player?.currentPosition?.toInt() ?: 0

    fun getSourceId(): Int = sourceId

    fun getVideoSource(): ExoVideoSourceBase? = videoSource

    /**
     * Live mode sets streamType 2, which is also applied as REPEAT_MODE_ALL; any exception from
     * setting the repeat mode is ignored.
     */
    open fun setLiveMode(isLive: Boolean) {
        streamType = if (isLive) 2 else 0
        player?.let {
            try {
                it.repeatMode = streamType
            } catch (t: Throwable) {
                // Do nothing
            }
        }
    }

    /**
     * True only after the player is prepared and a first frame has been rendered since the last
     * release.
     */
    fun isReady(): Boolean = player?.isPrepared() == true && ready

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    inner class PlayerAnalyticsListener : ExoMediaSourceAnalyticsListener() {

        /**
         * Only formats with a positive width and height reach the selection; formats with no size,
         * such as audio, are skipped.
         */
        override fun onDecoderInputFormatChanged(eventTime: AnalyticsListener.EventTime, trackType: Int, format: Format) {
            val selection = selectionHolder.getSelection()
            if (selection != null && format.width > 0 && format.height > 0) {
                selection.onFormatChanged(format)
            }
        }

        /**
         * Marks the player ready and notifies the state listener, then sends a PLAYER.SUCCESS
         * event logged once per version.
         */
        override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
            setReady(true)
            getStateListener()?.onFirstFrameRendered(this@ExoPlayerBase)

            val builder = Event.newBuilder()
            builder.setName("PLAYER.SUCCESS")
            builder.setLogType(Event.LogType.ONCE_PER_VERSION)
            VkTracker.track(builder.build())
        }

        override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
            loadEventInfo.dataSpec?.let {
                vigoVideo.onLoadCompleted(it.uri)
            }

            // When the format check setting is on and a loaded media chunk has a format
            // selectionHolder does not allow, playback stops and the state listener gets error
            // code 1.
            if (mediaLoadData.dataType == C.DATA_TYPE_MEDIA && PlayerUtils.Settings.formatCheck.isEnabled() && !selectionHolder.isFormatAllowed(mediaLoadData.trackFormat)) {
                getPlayer()?.stop()
                getStateListener()?.onError(this@ExoPlayerBase, 1)
            }
        }
    }

}
