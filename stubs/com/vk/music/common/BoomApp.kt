/*
 * Stand-in for the separate Boom music app (another program): opening a playlist or a track there
 * sends a view intent for its web link, which that app would take.
 */
package com.vk.music.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.dto.music.MusicTrack

class BoomApp : BoomModel {
    override fun openPlaylist(context: Context, id: Int, ownerId: Int, accessKey: String?, from: BoomModel.From,
                              launchContext: MusicPlaybackLaunchContext) =
            view(context, "https://social.example/music/playlist/${ownerId}_$id")

    override fun openInBoom(activity: Activity, track: MusicTrack, from: BoomModel.From, launchContext: MusicPlaybackLaunchContext) =
            view(activity, "https://social.example/audio${track.getTrackId()}")

    private fun view(context: Context, url: String) =
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
