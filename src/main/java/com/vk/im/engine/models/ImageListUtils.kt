package com.vk.im.engine.models

object ImageListUtils {

    /** The largest size, the one to measure and show by default. */
    fun pickImage(images: List<Image>?): Image? = images?.maxByOrNull { it.pixelCount }

    /** The smallest size, the cheapest to load when none is cached. */
    fun pickFallbackImage(images: Collection<Image>?): Image? = images?.minByOrNull { it.pixelCount }
}
