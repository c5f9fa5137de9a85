/* Stand-in for the app's analytics tracker (an outside service): counts and logs each play event. */
package com.vk.music.stats

import com.vk.music.logger.MusicLogger

class MusicStatsTracker {
    val plays = LinkedHashMap<String, Int>()

    fun trackPlay(kind: String) {
        plays[kind] = (plays[kind] ?: 0) + 1
        MusicLogger.log("play: $kind")
    }
}
