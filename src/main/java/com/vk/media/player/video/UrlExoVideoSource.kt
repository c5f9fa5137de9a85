package com.vk.media.player.video

/**
 * A video of the network by its url: a progressive file of the quality [qualityId], or an HLS
 * playlist when [qualityId] is -2 (auto).
 */
class UrlExoVideoSource @JvmOverloads constructor(
    private val videoId: String,
    private val url: String?,
    private val qualityId: Int,
    private val durationSec: Int = 0,
    private val startPosition: Long = 0L,
    private val isLooped: Boolean = false,
    private val canCache: Boolean = false,
    private val isAutoPlay: Boolean = false,
    private val analyticsType: String = "",
    private val analyticsSubtype: String = "",
    private val analyticsContext: String = ""
) : ExoVideoSourceBase {
    fun videoId() = videoId
    fun url() = url
    fun qualityId() = qualityId
    fun durationSec() = durationSec
    override fun startPosition() = startPosition
    fun isLooped() = isLooped
    fun canCache() = canCache
    fun isAutoPlay() = isAutoPlay
    fun analyticsType() = analyticsType
    fun analyticsSubtype() = analyticsSubtype
    fun analyticsContext() = analyticsContext
    fun getMediaId() = videoId
    fun getMediaInfo() = "$url q=$qualityId"
}
