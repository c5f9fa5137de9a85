package com.vk.attachpicker.widget

import android.content.Context
import android.util.AttributeSet
import com.vk.imageloader.view.VKImageView

/** An image view for pictures on the device. */
open class LocalImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VKImageView(context, attrs)
