package com.vk.music.fragment

import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.navigation.Navigator

/** An artist's music page. */
class MusicFragment {
    class Builder : Navigator("com.vk.music.fragment.MusicFragment") {
        fun setId(id: Int) = apply { args.putInt("id", id) }

        fun setRefer(refer: String) = apply { args.putString("refer", refer) }
    }
}

/** The playlist editor. */
class EditPlaylistFragment {
    class Builder : Navigator("com.vk.music.fragment.EditPlaylistFragment") {
        fun setPlaylist(playlist: Playlist) = apply { args.putSerializable("playlist", playlist) }
    }
}

/** The user's playlists; in select mode, a picker that adds [setTracks]' tracks to the one picked. */
class PlaylistsFragment {
    class Builder : Navigator("com.vk.music.fragment.PlaylistsFragment") {
        fun setCurrentPlaylistId(id: Int) = apply { args.putInt("current_playlist_id", id) }

        fun setTracks(tracks: ArrayList<MusicTrack>) = apply { args.putSerializable("tracks", tracks) }

        fun setSelectMode(select: Boolean) = apply { args.putBoolean("select_mode", select) }
    }
}
