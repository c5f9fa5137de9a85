package com.vk.im.engine.models

/** One size of a picture: its pixel size and where it is. */
data class Image(val width: Int, val height: Int, val url: String) {
    val pixelCount: Int
        get() = width * height
}
