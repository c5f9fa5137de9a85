package com.vk.im.engine.models

/** The sizes of one picture. */
data class ImageList(val images: List<Image> = emptyList())
