package com.vk.newsfeed.posting.dto

import com.vk.im.engine.models.Image

/** One poster (post background) of the picker: its picture sizes or its colour. */
data class PosterPreviewItem(
    val id: Int,
    val type: Int,
    val color: Int,
    val images: List<Image>?,
    val isCircle: Boolean,
    val description: String?
)
