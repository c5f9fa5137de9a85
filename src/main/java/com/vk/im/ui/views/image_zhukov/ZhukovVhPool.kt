package com.vk.im.ui.views.image_zhukov

import android.content.Context
import com.vk.im.ui.views.FrescoImageView

/** The image views that the grids of photos and gifs share between rows. */
class ZhukovVhPool {
    private val views = ArrayList<FrescoImageView>()

    fun obtain(context: Context): FrescoImageView = views.removeLastOrNull() ?: FrescoImageView(context)

    fun release(view: FrescoImageView) {
        views += view
    }
}
