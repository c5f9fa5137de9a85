/*
 * Declares how a playlist, found by id, owner and optional access key, or a single track is opened
 * elsewhere, tagged with where the request came from and its launch context.
 */
package com.vk.music.common

import android.app.Activity
import android.content.Context
import com.vk.dto.music.MusicTrack

/** Opens music in the separate Boom app. */
interface BoomModel {
    enum class From { PLAYLIST_SCREEN, MENU }

    fun openPlaylist(context: Context, id: Int, ownerId: Int, accessKey: String?, from: From, launchContext: MusicPlaybackLaunchContext)

    fun openInBoom(activity: Activity, track: MusicTrack, from: From, launchContext: MusicPlaybackLaunchContext)
}
