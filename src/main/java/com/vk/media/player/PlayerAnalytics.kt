package com.vk.media.player

/** The player's own analytics holder (nothing is collected in it yet). */
class PlayerAnalytics
