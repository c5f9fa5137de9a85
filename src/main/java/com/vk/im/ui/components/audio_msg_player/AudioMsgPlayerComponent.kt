/*
 * Keeps a bar in step with the shared audio message player. onCreateView builds the view
 * controller, subscribes to player changes and binds once. Each bind redraws from the player's
 * current state and, while playing, runs again every 250 ms on the main looper so progress moves
 * without events. onDestroyView drops the listener, the pending ticks and the view controller, and
 * after it bind returns at once. Taps from the view controller go straight to the player, tagged
 * with the bar as their source.
 */
package com.vk.im.ui.components.audio_msg_player

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.Speed
import com.vk.im.ui.providers.audiomsg.PlayerActionSources
import com.vk.im.ui.themes.DialogThemeBinder

/**
 * The bar of the playing audio message: shows the player's track, state, progress, remaining time
 * and speed while a track is chosen, and hands the bar's taps to the player; a tap on the bar itself
 * hands the track to [onOpen].
 */
class AudioMsgPlayerComponent(
    private val player: AudioMsgPlayer,
    private val onOpen: (AudioMsgTrack) -> Unit = {}
) : AudioMsgPlayerVc.PlayerCallback {

    private var vc: AudioMsgPlayerVc? = null
    private val handler = Handler(Looper.getMainLooper())
    private val src = PlayerActionSources.PLAYER_BAR
    // Kept as one instance so removeListener gets the same lambda that addListener got.
    private val onChange: () -> Unit = { bind() }
    private val tick = object : Runnable {
        override fun run() {
            bind()
        }
    }

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup, stub: ViewStub?): View {
        val vc = AudioMsgPlayerVc(inflater, container, stub, DialogThemeBinder(), this)
        this.vc = vc
        player.addListener(onChange)
        bind()
        return vc.rootView
    }

    fun onDestroyView() {
        player.removeListener(onChange)
        handler.removeCallbacksAndMessages(null)
        vc = null
    }

    private fun bind() {
        val vc = vc ?: return
        // Dropped before any early return, so a cleared track leaves no tick queued and at most
        // one tick is ever pending.
        handler.removeCallbacks(tick)
        val track = player.currentTrack
        vc.rootView.visibility = if (track == null) View.GONE else View.VISIBLE
        if (track == null) return
        val duration = player.durationMs
        vc.setTitle(track.author)
        vc.setPlaying(player.isPlaying)
        // -1 marks an unknown length; position 3000 of 12000 ms gives 0.25.
        vc.setProgress(if (duration > 0) player.positionMs / duration.toFloat() else -1f)
        // Remaining whole seconds, truncated: 12000 minus 3000 ms gives 9.
        vc.setDuration((duration - player.positionMs) / 1000)
        vc.setSpeed(player.speed)
        if (player.isPlaying) handler.postDelayed(tick, TICK_MS)
    }

    override fun onPlay() = player.play(src)

    override fun onPause() = player.pause(src)

    override fun close() = player.stop(src)

    override fun onSpeedChanged(newSpeed: Speed) = player.setSpeed(src, newSpeed)

    override fun onRootClick() {
        player.currentTrack?.let(onOpen)
    }

    private companion object {
        const val TICK_MS = 250L
    }
}
