package com.vk.im.ui.media.audio

import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerModel
import org.json.JSONObject

/** The messenger's music: the audio of messages handed on to the program's music player. */
class AudioPlayer(private val player: PlayerModel) {

    val currentTrack: AudioTrack?
        get() = player.getCurrentTrack()?.let { AudioTrack(it.id, it.artistName, it.title) }

    /** Plays [track] with [tracks] as the queue. */
    fun play(tracks: List<AudioTrack>, track: AudioTrack) {
        val queue = tracks.map { MusicTrack(JSONObject().put("id", it.audioId).put("artist", it.artist).put("title", it.title)) }
        player.play(queue.firstOrNull { it.id == track.audioId }, queue, MusicPlaybackLaunchContext.NONE)
    }

    fun togglePlayback() = if (player.getPlayState() == PlayState.PLAYING) player.pause() else player.resume()

    fun stop() = player.stop()

    /** Moves to [fraction] (0 to 1) of the current track. */
    fun seek(fraction: Float) {
        val info = player.getTrackInfo() ?: return
        player.seekTo((info.duration * fraction).toInt())
    }
}
