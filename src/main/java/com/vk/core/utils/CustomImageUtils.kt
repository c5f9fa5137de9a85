package com.vk.core.utils

import com.vk.imageloader.view.VKCircleImageView

object CustomImageUtils {

    /** Shows the drawable named [name] while the image loads; an unknown name leaves the placeholder. */
    @JvmStatic
    fun setPlaceholder(view: VKCircleImageView, name: String) {
        val id = view.resources.getIdentifier(name, "drawable", view.context.packageName)
        if (id != 0) view.setPlaceholderImage(id)
    }
}
