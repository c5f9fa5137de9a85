/*
 * A TextureView that, with the FIT type and a known video size, shrinks one measured side so the
 * video's aspect ratio is kept. With a zero video size or no type set, the size from
 * super.onMeasure stays.
 */
package com.vk.media.player.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import com.vk.media.player.video.VideoResizer

/** The view a player shows its video in; with a fit type and a video size it keeps the video's aspect. */
class VideoTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextureView(context, attrs) {

    var videoWidth = 0
        private set
    var videoHeight = 0
        private set
    private var scaleType: VideoResizer.VideoFitType? = null

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    fun setContentScaleType(type: VideoResizer.VideoFitType) {
        scaleType = type
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (scaleType == VideoResizer.VideoFitType.FIT && videoWidth > 0 && videoHeight > 0) {
            val w = measuredWidth
            val h = measuredHeight
            // Compares aspect ratios by cross-multiplying in Long so the products cannot overflow
            // Int. A 1920x1080 view and a 640x480 video give 921600 > 691200, so the width becomes
            // 1080*640/480 = 1440 and the height stays 1080.
            if (w.toLong() * videoHeight > h.toLong() * videoWidth) {
                setMeasuredDimension(h * videoWidth / videoHeight, h)
            } else {
                setMeasuredDimension(w, w * videoHeight / videoWidth)
            }
        }
    }
}
