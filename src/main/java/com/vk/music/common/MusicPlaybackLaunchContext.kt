/*
 * Tags playback with a source string, the playlist's owner and id, and a flag bitmask. None of the
 * constructor fields can be reassigned, so the copy methods are the way to change any of them.
 */
package com.vk.music.common

import com.vk.dto.music.Playlist
import com.vk.music.stats.MusicStatsRefer

/** Where playback was started from ([value]), with the playlist it plays and flags (2: shuffled). */
class MusicPlaybackLaunchContext(value: String, val playlistOwnerId: Int = 0, val playlistId: Int = 0, val flags: Int = 0) :
        MusicStatsRefer(value) {

    /**
     * Keeps the source and flags and takes only the owner and id from the playlist.
     */
    fun copyWithPlaylistInfo(playlist: Playlist) = MusicPlaybackLaunchContext(value, playlist.ownerId, playlist.id, flags)

    fun copyWithFlags(flags: Int) = MusicPlaybackLaunchContext(value, playlistOwnerId, playlistId, flags)

    /**
     * Adds bits to the current ones: flags 2 with withFlags(1) gives 3, while copyWithFlags(1)
     * would give 1.
     */
    fun withFlags(flags: Int) = copyWithFlags(this.flags or flags)

    /**
     * Infix `and` binds tighter than `!=`: with flags 3, flag 2 gives 2, which is true, and flag 4
     * gives 0, which is false.
     */
    fun hasFlag(flag: Int) = flags and flag != 0

    companion object {
        @JvmField val NONE = MusicPlaybackLaunchContext("none")
        @JvmField val MY_PLAYLIST = MusicPlaybackLaunchContext("my_playlist")
        @JvmField val GROUP_PLAYLIST = MusicPlaybackLaunchContext("group_playlist")
        @JvmField val USER_PLAYLIST = MusicPlaybackLaunchContext("user_playlist")
        @JvmField val TRACK_RECOMMENDATIONS = MusicPlaybackLaunchContext("track_recommendations")
        @JvmField val PODCAST_EPISODE = MusicPlaybackLaunchContext("podcast_episode")
    }
}
