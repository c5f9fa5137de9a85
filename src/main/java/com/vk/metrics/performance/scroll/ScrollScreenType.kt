package com.vk.metrics.performance.scroll

/** The scrolled screens whose frame times are measured. */
enum class ScrollScreenType {
    FEED, DISCOVER, DIALOGS, DIALOG, FRIENDS, FEED_VIDEO
}
