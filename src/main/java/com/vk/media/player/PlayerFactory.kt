package com.vk.media.player

import android.content.Context
import com.vk.media.player.video.ExoVideoSourceBase

/** The players by session id: a session's new player replaces (and releases) its old one. */
object PlayerFactory {

    private val players = HashMap<String, ExoPlayerBase>()

    fun obtain(sessionId: String): ExoPlayerBase? = players[sessionId]

    fun create(context: Context, sessionId: String, source: ExoVideoSourceBase): ExoPlayerBase {
        val player = ExoPlayerImpl(context, source)
        players.put(sessionId, player)?.releaseAll()
        player.setVideoSource(source)
        return player
    }

    fun release(sessionId: String) {
        players.remove(sessionId)?.destroy()
    }
}
