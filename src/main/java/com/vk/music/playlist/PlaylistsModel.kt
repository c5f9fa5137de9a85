package com.vk.music.playlist

object PlaylistsModel {
    /** No playlist: the user's music itself. */
    const val DEFAULT_PLAYLIST_ID = -1
}
