package com.vk.imageloader.view

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.generic.RoundingParams

/** An image view of the image pipeline, shown as a circle. */
class VKCircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VKImageView(context, attrs) {

    init {
        hierarchy.roundingParams = RoundingParams.asCircle()
    }

    fun setPlaceholderImage(resId: Int) = hierarchy.setPlaceholderImage(resId)
}
