package com.vk.music.stats

import java.io.Serializable

/** Where a music action came from, as the stats name it. */
open class MusicStatsRefer(val value: String) : Serializable {
    fun refer(): String = value
}
