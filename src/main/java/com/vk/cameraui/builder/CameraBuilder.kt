package com.vk.cameraui.builder

import com.vk.navigation.Navigator

/** The story camera, opened from the screen [screen] with the stats referrer [ref]. */
class CameraBuilder(screen: String, ref: String) : Navigator("com.vk.cameraui.CameraActivity") {
    init {
        args.putString("screen", screen)
        args.putString("ref", ref)
    }
}
