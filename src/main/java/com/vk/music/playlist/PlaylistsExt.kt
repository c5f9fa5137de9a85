package com.vk.music.playlist

import com.vk.bridges.AuthBridge
import com.vk.dto.music.Playlist

object PlaylistsExt {
    /** The signed-in user may change the playlist: it is the user's own. */
    @JvmStatic
    fun isEditable(playlist: Playlist): Boolean = AuthBridge.get().isCurrentUser(playlist.ownerId)
}

fun Playlist.isEditable() = PlaylistsExt.isEditable(this)

fun Playlist.isMine() = PlaylistsExt.isEditable(this)

fun Playlist.canEdit() = PlaylistsExt.isEditable(this)

fun Playlist.hasArtist() = !mainArtists.isNullOrEmpty()

fun Playlist.hasAuthors() = !featuredArtists.isNullOrEmpty()

/** The playlist's web link. */
fun Playlist.toUrl() = "https://social.example/music/playlist/${ownerId}_$id" + (accessKey?.let { "_$it" } ?: "")
