package com.vk.core.utils

import com.vk.imageloader.view.VKCircleImageView
import com.vk.imageloader.view.VKImageView
import com.vtosters.lite.R

object CustomImageUtils {

    /** Shows the drawable named [name] while the image loads; an unknown name leaves the placeholder. */
    @JvmStatic
    fun setPlaceholder(view: VKCircleImageView, name: String) {
        val id = view.resources.getIdentifier(name, "drawable", view.context.packageName)
        if (id != 0) view.setPlaceholderImage(id)
    }

    /** Shows the stock image of a [kind] of owner (an "artist": a person) until the view's own image loads. */
    @JvmStatic
    fun setCustomImage(view: VKImageView, kind: String) {
        view.setPlaceholderImage(R.drawable.user_photo_24)
    }
}
