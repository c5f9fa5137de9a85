package com.vk.media.player

/** Quality ids: 2 = 240p, 3 = 360p, 4 = 480p, 5 = 720p, 6 = 1080p, 7 = 1440p, 8 = 2160p; -2 = auto. */
object PlayerTypes {

    /** The quality id of a rendition by its shorter side. */
    @JvmStatic
    fun getQuality(width: Int, height: Int): Int {
        val side = minOf(width, height)
        return when {
            side <= 240 -> 2
            side <= 360 -> 3
            side <= 480 -> 4
            side <= 720 -> 5
            side <= 1080 -> 6
            side <= 1440 -> 7
            else -> 8
        }
    }

    /** The quality id and whether it is automatic. */
    @JvmStatic
    fun toQualityPair(id: Int): Pair<Int, Boolean> = id to (id == -2)
}
