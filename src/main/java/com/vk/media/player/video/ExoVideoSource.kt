package com.vk.media.player.video

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

/** A single video file (such as an ad's) of a player session, started at [position] ms. */
data class ExoVideoSource(
    val sessionId: String,
    val uri: Uri,
    val videoWidth: Int,
    val videoHeight: Int,
    val position: Long
) : ExoVideoSourceBase {

    fun createMediaSource(context: Context): MediaSource =
        ProgressiveMediaSource.Factory(DefaultDataSourceFactory(context)).createMediaSource(uri)

    override fun startPosition(): Long = position
}
