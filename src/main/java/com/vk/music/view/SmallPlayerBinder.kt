package com.vk.music.view

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import com.vk.music.common.Music
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerListener
import com.vk.music.player.PlayerModel
import com.vk.music.player.TrackInfo
import com.vtosters.lite.R

/**
 * Keeps a mini player bar in step with the player while the bar is on screen: shown with the current
 * track and its state, hidden while nothing is queued; the progress moves each half second while playing.
 */
class SmallPlayerBinder(private val view: SmallPlayerView, private val player: PlayerModel) :
        PlayerListener.PlayerListenerAdapter(), View.OnAttachStateChangeListener {
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            player.getTrackInfo()?.let { view.updateProgress(it) }
            handler.postDelayed(this, 500)
        }
    }

    init {
        view.addOnAttachStateChangeListener(this)
        if (view.isAttachedToWindow) onViewAttachedToWindow(view)
    }

    override fun onPlayStateChanged(state: PlayState?, info: TrackInfo?) {
        view.visibility = if (info == null) View.GONE else View.VISIBLE
        handler.removeCallbacks(tick)
        if (info == null) return
        view.updateState(state, info)
        if (state == PlayState.PLAYING) handler.postDelayed(tick, 500)
    }

    override fun onTrackChanged(info: TrackInfo?) {
        info?.let { view.updateTrack(it) }
    }

    override fun onViewAttachedToWindow(v: View) {
        player.addListener(this, true)
    }

    override fun onViewDetachedFromWindow(v: View) {
        player.removeListener(this)
        handler.removeCallbacks(tick)
    }

    companion object {
        /** Gives [activity] the music screens' colours and a frame for its screen (music_screen_content) above the app player's bar. */
        @JvmStatic
        fun setMusicContent(activity: Activity) {
            activity.theme.applyStyle(R.style.MusicColors, false)
            activity.setContentView(R.layout.music_screen)
            SmallPlayerBinder(activity.findViewById(R.id.small_player), Music.Models.instance.getPlayerModel())
        }
    }
}
