/*
 * Stand-in for the device's sound output: plays nothing aloud, but keeps the position of the track
 * it was given by the clock while playing, and says when the track has played to its end.
 */
package com.vk.music.player

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

class SoundOutput {
    private val handler = Handler(Looper.getMainLooper())
    private var startedAt = 0L
    private var basePosition = 0
    private var durationMs = 0

    var url: String? = null
        private set
    var isPlaying = false
        private set

    /** Called on the main thread when the track has played to its end. */
    var onEnd: (() -> Unit)? = null

    val positionMs: Int
        get() = if (isPlaying) minOf(durationMs, basePosition + (SystemClock.uptimeMillis() - startedAt).toInt()) else basePosition

    fun play(url: String?, durationMs: Int, fromMs: Int = 0) {
        this.url = url
        this.durationMs = durationMs
        basePosition = fromMs
        start()
    }

    fun pause() {
        if (!isPlaying) return
        basePosition = positionMs
        isPlaying = false
        handler.removeCallbacksAndMessages(null)
    }

    fun resume() {
        if (!isPlaying && url != null) start()
    }

    fun seekTo(ms: Int) {
        val playing = isPlaying
        pause()
        basePosition = ms.coerceIn(0, durationMs)
        if (playing) start()
    }

    fun stop() {
        pause()
        url = null
        basePosition = 0
    }

    private fun start() {
        startedAt = SystemClock.uptimeMillis()
        isPlaying = true
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ isPlaying = false; basePosition = durationMs; onEnd?.invoke() }, (durationMs - basePosition).toLong())
    }
}
