package com.vk.core.util.measure

/** How an image is placed in its view; [value] is the one of the `vkim_scaleType` attribute. */
enum class ScaleType(val value: Int) {
    FIT_XY(0),
    FIT_START(1),
    FIT_CENTER(2),
    FIT_END(3),
    CENTER_INSIDE(4),
    CENTER_CROP(5),
    CENTER_CROP_UPSCALE(6);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): ScaleType = values().firstOrNull { it.value == value } ?: CENTER_INSIDE
    }
}
