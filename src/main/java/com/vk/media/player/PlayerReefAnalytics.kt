/*
 * Turns player moments into named events on a Reef: reset has no data, stop and pause carry
 * position and duration, quality carries the content quality, and source carries the video id, url
 * and the analytics type, subtype and context.
 */
package com.vk.media.player

import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.vk.reef.Reef
import com.vk.reef.dto.ContentState.Quality

/** Reports the player's content, quality, pauses and stops to [reef]. */
class PlayerReefAnalytics(private val reef: Reef) : AnalyticsListener {

    fun reset() = reef.event("reset")

    fun onStop(position: Long, duration: Long) = reef.event("stop", position, duration)

    fun onPause(position: Long, duration: Long) = reef.event("pause", position, duration)

    fun setQuality(quality: Quality) = reef.event("quality", quality)

    fun setSource(videoId: String, url: String, type: String, subtype: String, context: String) =
        reef.event("source", videoId, url, type, subtype, context)
}
