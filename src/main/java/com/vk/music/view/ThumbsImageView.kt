/*
 * Each setThumb cancels any earlier load, resets the view to a placeholder, and fetches the
 * thumb's bitmap on an IO thread, setting it on the main thread when it arrives.
 */
package com.vk.music.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.vk.dto.music.Thumb
import com.vk.imageloader.VKImageLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** A track's cover: the empty placeholder (else the layout's image) until the thumb's image has loaded, and when there is none. */
class ThumbsImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var emptyPlaceholder = 0
    /**
     * Read at construction, so it holds whatever image the layout gave, or null.
     */
    private val layoutPlaceholder = drawable
    private var load: Disposable? = null

    fun setEmptyPlaceholder(res: Int) {
        emptyPlaceholder = res
    }

    fun setThumb(thumb: Thumb?) {
        load?.dispose()
        if (emptyPlaceholder != 0) setImageResource(emptyPlaceholder) else setImageDrawable(layoutPlaceholder)
        // Asks for the view's width, or a quarter of the screen width before layout; for example,
        // 1080 pixels give 270. A null thumb or URL stops here, with the placeholder left showing.
        val url = thumb?.getUrl(if (width > 0) width else resources.displayMetrics.widthPixels / 4) ?: return
        // A failed load is ignored, and the placeholder stays.
        load = VKImageLoader.getBitmap(Uri.parse(url)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ setImageBitmap(it) }, { })
    }
}
