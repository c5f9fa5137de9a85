package com.vk.libvideo.ad

import android.net.Uri

/** The ad banner being played: its video and its length in seconds. */
data class AdBannerData(val uri: Uri, val duration: Float)
