package com.vk.libvideo

import android.view.TextureView

/** What an autoplaying video draws into: the surface of its row. */
class VideoUI(val videoView: TextureView)
