package com.vk.libvideo.ad

import android.content.Context
import android.net.Uri
import android.view.View
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.my.target.i3.InstreamAdPlayer
import com.vk.media.player.ExoPlayerBase
import com.vk.media.player.PlayerFactory
import com.vk.media.player.exo.ExoMediaSourceAnalyticsListener
import com.vk.media.player.video.ExoVideoSource
import com.vk.media.player.video.VideoResizer
import com.vk.media.player.video.view.VideoTextureView
import java.util.UUID

/**
 * Реализация [InstreamAdPlayer] для рекламного плеера myTarget SDK. Воспроизводит рекламное видео через [ExoPlayerBase].
 *
 * @param androidContext контекст для создания view, которую возвращает [getView].
 * @param playerFactory фабрика для создания [ExoPlayerBase] по sessionId и [ExoVideoSource].
 * @param textureViewProvider поставщик [VideoTextureView], в которую выводится видео.
 * @param playCondition условие, при котором воспроизведение запускается.
 */
class AdPlayerProxy(
        androidContext: Context,
        private val playerFactory: (sessionId: String, videoSource: ExoVideoSource) -> ExoPlayerBase?,
        internal val textureViewProvider: () -> VideoTextureView?,
        private val playCondition: () -> Boolean
) : InstreamAdPlayer {

    private val view = View(androidContext)
    private var player: ExoPlayerBase? = null
    private val sessionId = UUID.randomUUID().toString()
    internal var callbacks: MyTargetCallback? = null
    internal var videoSource: ExoVideoSource? = null

    /**
     * Возвращает плеер для текущего [videoSource], создавая новый, если подходящего нет.
     */
    fun obtainPlayer(): ExoPlayerBase? {

        // Без [videoSource] плеер не создаётся
        val videoSource = videoSource ?: return null

        // Возвращаем существующий плеер, инициализированный по [videoSource]
        player?.let {
            if (videoSource == it.getVideoSource()) {
                textureViewProvider.invoke()?.let { textureView -> it.setTextureView(textureView) }
                return it
            }
        }

        // Кэшируем плеер и возвращаем
        val pl = playerFactory.invoke(sessionId, videoSource)
        this.player = pl

        return pl
    }

    /**
     * Поиск существующего плеера, по этому sessionId
     */
    fun findPlayer() = PlayerFactory.obtain(sessionId)

    /**
     * Привязывает [VideoTextureView] из [textureViewProvider] к текущему плееру и возвращает view для myTarget.
     */
    override fun getView(): View {
        textureViewProvider.invoke()?.let { textureView ->
            findPlayer()?.setTextureView(textureView)
        }
        return view
    }

    // --- [InstreamAdPlayer] реализация ----------------------------------------------------------------------

    override fun c() {
        // Уведомляем слушателя myTarget
        callbacks?.myTarget?.c()
        // Поиск и освобождение плеера
        findPlayer()?.releaseSoft()
    }

    override fun a(listener: InstreamAdPlayer.a?) {
        callbacks?.exo?.let {
            findPlayer()?.getPlayer()?.removeAnalyticsListener(it)
        }
        callbacks = listener?.let { MyTargetCallback(PlayerEventListener(), it) }
    }

    override fun d(): Float {
        return findPlayer()?.run { getDuration() / 1000f } ?: 0f
    }

    override fun b() {

        // Уведомляем слушателя myTarget
        callbacks?.myTarget?.d()

        // Воспроизводим через [obtainPlayer], который при необходимости создаёт плеер заново
        obtainPlayer()?.pause(false) // Запускаем воспроизведение
    }

    override fun a(f: Float) {
        callbacks?.myTarget?.a(f)
        findPlayer()?.setVolume(f)
    }

    override fun a() {
        callbacks?.myTarget?.b()
        findPlayer()?.run {
            // Запоминаем текущую позицию, чтобы продолжить с неё
            this@AdPlayerProxy.videoSource = this@AdPlayerProxy.videoSource?.copy(position = currentPosition.toLong())
            reportStop()
        }
    }

    override fun e(): Float {
        return findPlayer()?.run { currentPosition / 1000f } ?: 0f
    }

    /**
     * Запускает воспроизведение рекламного видео с начала.
     */
    override fun playAdVideo(uri: Uri, videoWidth: Int, videoHeight: Int) {
        playAdVideo(uri, videoWidth, videoHeight, 0f)
    }

    override fun playAdVideo(uri: Uri, videoWidth: Int, videoHeight: Int, position: Float) {
        videoSource = ExoVideoSource(sessionId, uri, videoWidth, videoHeight, (position * 1000f).toLong())
        if (playCondition.invoke()) {
            obtainPlayer()?.let {
                it.setOnReadyCallback(AdViewAttacher(it, this))
                rebindListener()
                it.pause(false) // Запускаем воспроизведение
            }
        } else {
            a()
        }
    }

    /**
     * Привязка слушателя аналитики к текущему рекламному проигрывателю.
     */
    private fun rebindListener() {
        this.callbacks?.exo?.let {
            findPlayer()?.getPlayer()?.removeAnalyticsListener(it)
            findPlayer()?.getPlayer()?.addAnalyticsListener(it)
        }
    }

    /**
     * Отвязка слушателя аналитики от переданного плеера.
     */
    internal fun removeListener(playerBase: ExoPlayerBase) {
        this.callbacks?.exo?.let { listener ->
            playerBase.getPlayer()?.removeAnalyticsListener(listener)
        }
    }

    inner class PlayerEventListener : ExoMediaSourceAnalyticsListener() {

        private var started = false

        private var surfaceAttached = false

        override fun onPlayerError(eventTime: AnalyticsListener.EventTime, throwable: ExoPlaybackException) {
            callbacks?.let {
                it.myTarget?.a("error")
            }
        }

        override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, state: Int) {
            when (state) {
                Player.STATE_READY -> {
                    if (!started) {
                        callbacks?.myTarget?.run { a() }
                        started = true
                    }
                }
                Player.STATE_ENDED -> callbacks?.myTarget?.e()
            }
        }

        override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
            if (surfaceAttached) return
            surfaceAttached = true
            val view = textureViewProvider.invoke()
            val videoSource = videoSource
            if (view != null && videoSource != null) {
                // Вписываем видео в размеры view
                val size = fitVideoSize(videoSource.run { videoWidth to videoHeight }, view.measuredWidth, view.measuredHeight)
                view.setVideoSize(size.first, size.second)
                view.setContentScaleType(VideoResizer.VideoFitType.FIT)
            }
        }

        override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            this@AdPlayerProxy.videoSource = videoSource?.copy(videoWidth = width, videoHeight = height)
        }

    }

    data class MyTargetCallback(val exo: PlayerEventListener?, val myTarget: InstreamAdPlayer.a?)

}
