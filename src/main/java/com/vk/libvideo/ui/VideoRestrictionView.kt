package com.vk.libvideo.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.dto.common.VideoFile
import com.vk.imageloader.view.VKImageView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** The notice over a video's preview; [Companion.loadPreview] decides whether the preview may show. */
class VideoRestrictionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    companion object {
        /**
         * Calls [onAllowed] to show [video]'s preview in [imageView], or for a video with a restriction hides
         * [durationView] and calls [onRestricted]. The check's subscription goes to [onSubscribe].
         */
        fun loadPreview(video: VideoFile, imageView: VKImageView, restrictionView: VideoRestrictionView, onAllowed: () -> Unit,
                        onRestricted: () -> Unit, onSubscribe: (Disposable) -> Unit, durationView: TextView) {
            onSubscribe(Observable.just(video.restriction != null).subscribe { restricted ->
                if (restricted) {
                    durationView.visibility = View.GONE
                    onRestricted()
                } else {
                    onAllowed()
                }
            })
        }
    }
}
