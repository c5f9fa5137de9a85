package com.vk.libvideo.autoplay

import com.vk.libvideo.ad.AdBannerData

/** The video screen's side of autoplay events. */
interface VideoUIEventDispatcher {
    fun onAdProgress(banner: AdBannerData, position: Float, duration: Float, completed: Boolean, error: Int?)
}
