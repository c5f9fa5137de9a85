/*
 * load starts a request through the view's controller and sets the known image size back to zero.
 * The controller's listener then stores the final image's width and height, which hasImageSize and
 * the getters report. clear drops the controller and resets the hierarchy.
 */
package com.vk.imageloader.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo

/** An image view loaded through the image pipeline; it knows the loaded image's size. */
open class VKImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SimpleDraweeView(context, attrs) {
    private var imageWidth = 0
    private var imageHeight = 0

    fun load(url: String?) {
        // Resetting first means a size left over from the previous image is never reported while
        // the new one loads.
        imageWidth = 0
        imageHeight = 0
        // Passing the current controller lets the builder reuse it for the new url.
        controller = Fresco.newDraweeControllerBuilder().setUri(url).setOldController(controller)
            .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(id: String?, info: ImageInfo?, animatable: Animatable?) {
                    // A null info stores 0, so hasImageSize stays false for that image.
                    imageWidth = info?.width ?: 0
                    imageHeight = info?.height ?: 0
                }
            }).build()
    }

    fun setPlaceholderImage(@DrawableRes res: Int) = hierarchy.setPlaceholderImage(res)

    /** Drops the image: the placeholder shows until the next load. */
    fun clear() {
        controller = null
        hierarchy.reset()
    }

    /**
     * False until a final image with a positive width and height has been set.
     */
    fun hasImageSize() = imageWidth > 0 && imageHeight > 0

    fun getImageWidth() = imageWidth

    fun getImageHeight() = imageHeight
}
