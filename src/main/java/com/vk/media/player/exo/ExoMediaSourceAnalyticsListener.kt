package com.vk.media.player.exo

import com.google.android.exoplayer2.analytics.AnalyticsListener

/** An analytics listener of one media source, known by its url. */
open class ExoMediaSourceAnalyticsListener : AnalyticsListener {

    private var url: String? = null

    fun setUrl(url: String?) {
        this.url = url
    }
}
