// Stand-in for the video stats SDK's session of one video: keeps the events it gets, in order.
package com.vk.vigo

import android.net.Uri
import com.vk.media.player.PlayerVigoAnalytics
import com.vk.reef.dto.ContentState

class VigoVideo {
    val events = ArrayList<String>()
    private var analytics: PlayerVigoAnalytics? = null

    fun setAnalytics(analytics: PlayerVigoAnalytics) {
        this.analytics = analytics
    }

    fun setSource(videoId: String, url: String, type: String, subtype: String, context: String) {
        events.add("source $videoId $url $type $subtype $context")
    }

    fun setQuality(id: Int, typeAndFlag: Pair<Int, Boolean>, quality: ContentState.Quality) {
        events.add("quality $id $typeAndFlag $quality")
    }

    fun onState(state: Int, position: Long) {
        events.add("state $state $position")
    }

    fun onLoadCompleted(uri: Uri) {
        events.add("loaded $uri")
    }

    fun onPause() {
        events.add("pause")
    }

    fun onStop() {
        events.add("stop")
    }

    fun endSession() {
        events.add("end")
    }

    fun reset() {
        events.add("reset")
    }
}
