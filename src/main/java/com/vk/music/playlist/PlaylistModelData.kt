/*
 * Mutable state of one playlist's loading: its identity, info, tracks loaded so far, the next
 * offset and whether more pages remain.
 */
package com.vk.music.playlist

import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import java.io.Serializable

/** What ModernPlaylistModel knows of one playlist; saved whole. */
class PlaylistModelData : Serializable {
    var playlist: Playlist? = null
    var ownerId = 0
    var playlistId = 0
    var accessKey: String? = null
    var info: String? = null
    var tracks: MutableList<MusicTrack>? = null
    var offset = 0
    var canLoadMore = true
}
