/*
 * Holds one state of the playlist screen: the playlist, its tracks when known (null otherwise),
 * and flags saying which parts to redraw and how.
 */
package com.vk.music.playlist.modern

import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.playlist.isMine

/** What the playlist screen shows of its playlist ([header]), and which parts to update. */
data class PlaylistScreenData(
    val header: Playlist,
    val tracks: List<MusicTrack>? = null,
    val updatable: Boolean = false,
    val updateTracks: Boolean = false,
    val updatePlaylistHeader: Boolean = false,
    val updateMainButton: Boolean = true,
    val isEditMode: Boolean = false,
    val orientation: Int? = null,
    val showButtons: Boolean = true,
    val animateChanges: Boolean = false,
    val isConfigChange: Boolean = false,
    val hidePaddedContainer: Boolean = false,
    val isInLandscape: Boolean = false
) {
    /**
     * The same object as header, under a second name.
     */
    val playlist: Playlist get() = header

    val isOwn: Boolean get() = header.isMine()

    /**
     * Counts as followed whenever the header carries any link, whatever that link holds.
     */
    val isFollowed: Boolean get() = header.link != null
}
