package com.vk.core.utils

import com.vk.imageloader.view.VKImageView
import com.vtosters.lite.R

object CustomImageUtils {

    /** Shows the stock image of a [kind] of owner (an "artist": a person) until the view's own image loads. */
    @JvmStatic
    fun setCustomImage(view: VKImageView, kind: String) {
        view.setPlaceholderImage(R.drawable.user_photo_24)
    }
}
