package com.vk.im.engine.models

/** A sticker: its id and its picture's sizes. */
data class Sticker(val id: Int = 0, val images: ImageList = ImageList())
