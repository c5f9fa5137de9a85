package com.vk.im.engine.models

/** The sizes of one picture. */
class ImageList(val images: List<Image> = emptyList())
