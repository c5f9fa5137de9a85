/*
 * Draws a loaded bitmap or, until one arrives, a coloured circle with initials. bind works out the
 * initials and colour from the name and starts load. load closes any earlier request and
 * subscribes to a new one. The result arrives on the UI thread, is copied into photo and triggers
 * a redraw. Only the latest request may set the photo.
 */
package com.vk.im.ui.views.avatars

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.vk.core.util.Screen
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.users.UserNameCase
import com.vk.imageloader.FrescoWrapper

/**
 * A round avatar: the photo, cropped round by [CirclePostprocessor], or a chat's made from its members' photos by
 * [AvatarDataSource]; while there is none, a circle in a colour of the name, with the name's initials.
 */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }
    private val photoPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val photoRect = Rect()
    private var photo: Bitmap? = null
    /**
     * The pending or finished request. Closing it releases its image, and comparing results
     * against it drops those of requests that were replaced.
     */
    private var source: DataSource<CloseableReference<CloseableImage>>? = null

    var initials: String = ""
        private set

    fun bind(profile: Profile) {
        bind(profile.getFirstName(UserNameCase.NOM) + " " + profile.getLastName(UserNameCase.NOM), listOf(profile.photo100))
    }

    /** An avatar for a name alone, such as a chat's title, made from the [photos] (addresses) that are not empty. */
    @JvmOverloads
    fun bind(name: CharSequence, photos: List<String> = emptyList()) {
        // Takes the first letters of at most two words, upper-cased. For example, "anna maria
        // smith" gives "AM", and a blank name gives an empty string.
        initials = name.split(' ').filter { it.isNotEmpty() }.take(2).joinToString("") { it.take(1).uppercase() }
        // floorMod keeps the index within 0 to size - 1 even for negative hash codes. The same
        // name therefore always gets the same colour.
        circlePaint.color = COLORS[Math.floorMod(name.toString().hashCode(), COLORS.size)]
        // Empty and repeated addresses are dropped, and at most four are used.
        load(photos.filter { it.isNotEmpty() }.distinct().take(4))
        invalidate()
    }

    private fun load(urls: List<String>) {
        source?.close()
        source = null
        // The old photo is cleared at once, so the initials show until the new photo loads.
        photo = null
        if (urls.isEmpty()) return
        val size = Screen.dp(SIZE_DP)
        // A single address is fetched alone and cropped round. Two to four addresses are combined
        // by AvatarDataSource at a size of 56 dp, with 1 dp also passed.
        val loading = if (urls.size == 1) {
            val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(urls[0])).setPostprocessor(CirclePostprocessor).build()
            FrescoWrapper.getImagePipeline().fetchDecodedImage(request, null)
        } else {
            AvatarDataSource.create(urls.map { Image(size, size, it) }, size, Screen.dp(1))
        }
        source = loading
        loading.subscribe(object : BaseBitmapDataSubscriber() {
            override fun onNewResultImpl(bitmap: Bitmap?) {
                // Ignores results of a request that a later load replaced, and null bitmaps.
                if (source !== loading || bitmap == null) return
                // The bitmap is copied so the view keeps its own pixels after the subscriber
                // callback returns.
                photo = bitmap.copy(Bitmap.Config.ARGB_8888, false)
                invalidate()
            }

            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {}
        }, UiThreadImmediateExecutorService.getInstance())
    }

    override fun onDraw(canvas: Canvas) {
        val photo = photo
        if (photo != null) {
            val side = Math.min(width, height)
            // Draws the photo in a centred square whose side is min(width, height). For example, a
            // view of 100 × 80 gives the square 10,0 to 90,80.
            photoRect.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2)
            canvas.drawBitmap(photo, null, photoRect, photoPaint)
            return
        }
        val r = Math.min(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, r, circlePaint)
        // The text size is 80 % of the radius.
        textPaint.textSize = r * 0.8f
        // Subtracting half the sum of descent and ascent centres the glyphs vertically on the
        // middle of the circle.
        canvas.drawText(initials, width / 2f, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    private companion object {
        const val SIZE_DP = 56
        val COLORS = intArrayOf(0xFFE64646.toInt(), 0xFFF2A03F.toInt(), 0xFF4BB34B.toInt(), 0xFF3F8AE0.toInt(), 0xFF735CE6.toInt())
    }
}
