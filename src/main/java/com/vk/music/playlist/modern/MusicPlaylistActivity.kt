/*
 * Shows one playlist's screen under the mini player. A playlist passed in the intent is shown at
 * once. Otherwise the signed-in user's playlists are fetched and the first one is shown.
 */
package com.vk.music.playlist.modern

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.vk.api.audio.AudioGetPlaylists
import com.vk.bridges.AuthBridge
import com.vk.core.extensions.subscribeSafe
import com.vk.dto.music.Playlist
import com.vk.music.view.SmallPlayerBinder
import com.vtosters.lite.R

/** Hosts the playlist screen above the mini player: of the playlist given, else the signed-in user's first playlist. */
class MusicPlaylistActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SmallPlayerBinder.setMusicContent(this)
        // On recreation the fragment manager restores the fragment already added, so no second one
        // is made.
        if (savedInstanceState != null) return
        val playlist = intent.getSerializableExtra(MusicPlaylistFragment.ARG_PLAYLIST) as Playlist?
        if (playlist != null) {
            showPlaylist(playlist)
        } else {
            // Delivered on the UI thread. An empty list shows no fragment and leaves the content
            // area empty.
            AudioGetPlaylists(AuthBridge.get().currentUserId()).toUiObservable()
                    .doOnNext { it.firstOrNull()?.let { p -> showPlaylist(p) } }
                    .subscribeSafe()
        }
    }

    private fun showPlaylist(playlist: Playlist) {
        val fragment = MusicPlaylistFragment()
        fragment.arguments = Bundle().apply { putSerializable(MusicPlaylistFragment.ARG_PLAYLIST, playlist) }
        // commitNow applies the replacement at once, swapping out any fragment already in the
        // container.
        supportFragmentManager.beginTransaction().replace(R.id.music_screen_content, fragment).commitNow()
    }
}
