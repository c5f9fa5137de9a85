/*
 * Stand-in for the audio-message player, a sound device: it plays nothing aloud, but keeps its
 * tracks, the current one, playing or paused, the speed, and the position that the clock gives at
 * that speed; a track that has played to its end stops the player. Listeners hear every change.
 */
package com.vk.audiomsg.player

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

class AudioMsgPlayer {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<() -> Unit>()
    private var startedAt = 0L
    private var basePositionMs = 0

    var tracks: List<AudioMsgTrack> = emptyList()
        private set
    var currentTrack: AudioMsgTrack? = null
        private set
    var isPlaying = false
        private set
    var speed = Speed.X1
        private set
    /** The last source that changed the player. */
    var lastSource: PlayerActionSource? = null
        private set

    val durationMs: Int get() = (currentTrack?.durationSec ?: 0) * 1000

    val positionMs: Int
        get() = if (isPlaying) minOf(durationMs, basePositionMs + ((SystemClock.uptimeMillis() - startedAt) * speed.value).toInt()) else basePositionMs

    fun addListener(listener: () -> Unit) {
        listeners += listener
    }

    fun removeListener(listener: () -> Unit) {
        listeners -= listener
    }

    fun setTracks(src: PlayerActionSource, tracks: List<AudioMsgTrack>) = change(src) {
        this.tracks = tracks
    }

    fun setCurrentTrack(src: PlayerActionSource, track: AudioMsgTrack) = change(src) {
        halt()
        currentTrack = track
        basePositionMs = 0
    }

    fun togglePlayback(src: PlayerActionSource) = if (isPlaying) pause(src) else play(src)

    fun play(src: PlayerActionSource) = change(src) {
        if (currentTrack != null && !isPlaying) {
            if (basePositionMs >= durationMs) basePositionMs = 0
            start()
        }
    }

    fun pause(src: PlayerActionSource) = change(src) { halt() }

    fun stop(src: PlayerActionSource) = change(src) {
        halt()
        currentTrack = null
        basePositionMs = 0
    }

    /** Moves to [fraction] (0 to 1) of the current track. */
    fun seek(src: PlayerActionSource, fraction: Float) = change(src) {
        val playing = isPlaying
        halt()
        basePositionMs = (durationMs * fraction.coerceIn(0f, 1f)).toInt()
        if (playing) start()
    }

    fun setSpeed(src: PlayerActionSource, speed: Speed) = change(src) {
        val playing = isPlaying
        halt()
        this.speed = speed
        if (playing) start()
    }

    private fun start() {
        startedAt = SystemClock.uptimeMillis()
        isPlaying = true
        handler.postDelayed({ change(null) { halt(); basePositionMs = durationMs } }, ((durationMs - basePositionMs) / speed.value).toLong())
    }

    private fun halt() {
        basePositionMs = positionMs
        isPlaying = false
        handler.removeCallbacksAndMessages(null)
    }

    private fun change(src: PlayerActionSource?, block: () -> Unit) {
        block()
        if (src != null) lastSource = src
        listeners.toList().forEach { it() }
    }

    companion object {
        /** The program's player, one for all screens. */
        @JvmStatic
        val instance by lazy { AudioMsgPlayer() }
    }
}
