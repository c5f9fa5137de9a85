/*
 * Builds one round group avatar from up to four image URLs through the Fresco pipeline, exposed as
 * a data source of a closeable image. The constructor first looks up a string key in the bitmap
 * memory cache; the key is derived from the URL hashes, size and divider. On a hit, the cached
 * reference becomes the result at once. On a miss, every image is fetched and decoded, and once
 * the whole list completes the composite is drawn on one background thread: a black circle, then
 * transparent divider strips, then the avatars masked onto what remains. The composite is stored
 * under the same key before it is published.
 */
package com.vk.im.ui.views.avatars

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.Uri
import com.facebook.cache.common.CacheKey
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.AbstractDataSource
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.datasource.SimpleDataSource
import com.facebook.imagepipeline.cache.MemoryCache
import com.facebook.imagepipeline.datasource.ListDataSource
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.CloseableStaticBitmap
import com.facebook.imagepipeline.image.ImmutableQualityInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.vk.core.util.getValue
import com.vk.core.util.threadLocal
import com.vk.im.engine.models.Image
import com.vk.imageloader.FrescoWrapper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AvatarDataSource private constructor(
    images: List<Image>,
    cacheKey: String,
    private val size: Int,
    private val divider: Int
) : AbstractDataSource<CloseableReference<CloseableImage>>() {

    companion object {
        /**
         * One worker thread runs the composite drawing for every instance, so these callbacks
         * never overlap one another.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable -> Thread(runnable) }
        /**
         * Scratch rects and the key builder are thread-local and reused, so each thread works on
         * its own copy without allocating on every call.
         */
        private val srcRect by threadLocal {
            Rect()
        }
        private val dstRect by threadLocal {
            Rect()
        }
        private val stringBuilder by threadLocal {
            StringBuilder()
        }
        private val maskPaint: Paint =
            Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG).apply {
                // SRC_IN keeps only the part of an avatar that lands on pixels already opaque in
                // the canvas, so the circle and the cleared gaps shape each avatar.
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            }
        private val circlePaint: Paint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
            }
        private val clearPaint: Paint =
            Paint().apply {
                color = Color.BLACK
                // CLEAR sets covered pixels to fully transparent; the colour has no effect on the
                // result.
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }

        @JvmStatic
        fun create(
            images: List<Image>,
            size: Int,
            divider: Int
        ): DataSource<CloseableReference<CloseableImage>> =
            AvatarDataSource(
                images,
                buildCacheKey(images, size, divider),
                size,
                divider
            )

        private fun buildCacheKey(
            images: List<Image>,
            size: Int,
            divider: Int
        ): String {
            val sb = stringBuilder
            // The builder is shared across calls on this thread, so it must be emptied first.
            sb.setLength(0)
            sb.append("avatars://")
            sb.append("chat")
            sb.append("?")

            images.forEachIndexed { index, image ->
                sb.append("user_avatar_hash_$index")
                sb.append("=")
                sb.append(image.url.hashCode())
                sb.append("&")
            }

            sb.append("size")
            sb.append("=")
            sb.append(size)
            sb.append("&")

            sb.append("divider")
            sb.append("=")
            sb.append(divider)

            return sb.toString()
        }

        private fun createDataSources(
            images: List<Image>
        ): Array<DataSource<CloseableReference<CloseableImage>>> {
            // One decoded-image fetch per image, using the small image cache and allowed to go to
            // the network; the array keeps the order of images.
            return images.map {
                FrescoWrapper.getImagePipeline()
                    .fetchDecodedImage(
                        ImageRequestBuilder.newBuilderWithSource(Uri.parse(it.url))
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                            .build(),
                        null,
                        ImageRequest.RequestLevel.FULL_FETCH
                    )
            }.toTypedArray()
        }
    }

    /**
     * Either the single-result source of a cache hit or the list of fetches; it is closed together
     * with this source.
     */
    private val dataSource: DataSource<*>

    init {
        val pipeline = FrescoWrapper.getImagePipeline()

        val memoryCache: MemoryCache<CacheKey, CloseableImage> = pipeline.bitmapMemoryCache
        val key: CacheKey = SimpleCacheKey(cacheKey)
        val ref: CloseableReference<CloseableImage>? = memoryCache[key]

        if (ref?.isValid() == true) {
            val simpleDataSource = SimpleDataSource.create<CloseableReference<CloseableImage>>()
            dataSource = simpleDataSource
            simpleDataSource.setResult(ref)
            // A hit finishes synchronously: the result is final before create returns, and no
            // fetch is started.
            setResult(ref, true)
        } else {
            val dataSources = createDataSources(images)
            // ListDataSource reports a result only after every child has one, and fails when any
            // child fails.
            val listDataSource = ListDataSource.create(*dataSources)
            dataSource = listDataSource
            listDataSource.subscribe(object : BaseDataSubscriber<List<CloseableReference<CloseableImage>>>() {
                override fun onFailureImpl(
                    dataSource: DataSource<List<CloseableReference<CloseableImage>>>
                ) {
                    setFailure(dataSource.failureCause)
                }

                override fun onNewResultImpl(
                    dataSource: DataSource<List<CloseableReference<CloseableImage>>>
                ) {
                    // A null or empty list yields a null result, which is still published as
                    // final.
                    val closeableReferences = dataSource.result
                    val result = buildAvatarBitmap(closeableReferences)
                    result?.run {
                        // The reference returned by cache is released right away; later create
                        // calls with the same key then take the hit branch above.
                        CloseableReference.closeSafely(memoryCache.cache(key, this))
                    }
                    setResult(result, true)
                }
            }, executor)
        }
    }

    override fun close(): Boolean {
        // Because && short-circuits, the inner source is closed only when super.close() returns
        // true.
        return super.close() && dataSource.close()
    }

    /**
     * Takes ownership of every input reference: each one is either closed or, for a single image,
     * handed back as the result.
     */
    private fun buildAvatarBitmap(
        closeableReferences: List<CloseableReference<CloseableImage>>?
    ): CloseableReference<CloseableImage>? {
        if (closeableReferences.isNullOrEmpty()) return null

        // A single avatar is returned as it is, without the circle clip or dividers.
        if (closeableReferences.size == 1) return closeableReferences[0]

        val pool = FrescoWrapper.getImagePipelineFactory().platformBitmapFactory
        val reference = try {
            pool.createBitmap(size, size)
        } catch (e: Exception) {
            // The inputs are released here because the drawing step that normally closes them is
            // skipped.
            CloseableReference.closeSafely(closeableReferences)
            return null
        }

        try {
            val bitmap = reference.get()
            val canvas = Canvas(bitmap)
            val avatarsCount = minOf(
                closeableReferences.size,
                4
            )

            // The order matters: the circle makes the disc opaque, the dividers punch transparent
            // gaps into it, and only then can the SRC_IN avatars fill the opaque area.
            drawCircleMask(canvas)

            drawDividers(canvas, avatarsCount)

            drawAvatars(canvas, closeableReferences)

            return CloseableReference.of(
                CloseableStaticBitmap(
                    reference,
                    ImmutableQualityInfo.FULL_QUALITY,
                    0
                )
            )
        } finally {
            // Releases the handle obtained from createBitmap on every exit path, including when
            // drawing throws.
            CloseableReference.closeSafely(reference)
        }
    }

    /**
     * Closes each drawn reference even if drawing throws, then closes those past the fourth, and
     * returns how many cells were used.
     */
    private fun drawAvatars(
        canvas: Canvas,
        closeableReferences: List<CloseableReference<CloseableImage>>
    ): Int {
        val avatarsCount = minOf(closeableReferences.size, 4)
        var i = 0
        while (i < avatarsCount) {
            val reference = closeableReferences[i]
            try {
                // Images that are not bitmaps are skipped but still closed, so their cell keeps
                // the black of the circle.
                val image = reference.get() as? CloseableBitmap
                if (image != null) {
                    val imgBitmap = image.underlyingBitmap
                    val src = srcRect
                    val dst = dstRect
                    computeAvatarRects(i, avatarsCount, src, dst, imgBitmap.width, imgBitmap.height)
                    canvas.drawBitmap(imgBitmap, srcRect, dstRect, maskPaint)
                }
            } finally {
                CloseableReference.closeSafely(reference)
            }
            i++
        }
        CloseableReference.closeSafely(closeableReferences.subList(avatarsCount, closeableReferences.size))
        return avatarsCount
    }

    // Splits the circle into halves or quarters; half-width cells take the middle of the image.
    private fun computeAvatarRects(
        index: Int,
        count: Int,
        src: Rect,
        dst: Rect,
        widthImage: Int,
        heightImage: Int
    ) {
        // With size 100 and divider 4, halfDivider is 2, gapStart 48 and gapEnd 52, a 4-pixel gap.
        // With divider 5, round(2.5) gives 3, so the gap runs from 47 to 52 and is still 5 wide.
        val halfDivider = Math.round(divider.toFloat() / 2f)
        val gapStart = size / 2 - halfDivider
        val gapEnd = size / 2 + (divider - halfDivider)

        // Two avatars take the left and right halves. For a 200-pixel-wide image, src runs from x
        // 50 to 150, the middle half.
        if (count == 2) {
            if (index == 0) {
                dst.set(0, 0, gapStart, size)
                src.set(
                    widthImage / 4,
                    0,
                    widthImage / 4 * 3,
                    heightImage
                )
            } else {
                dst.set(gapEnd, 0, size, size)
                src.set(
                    widthImage / 4,
                    0,
                    widthImage / 4 * 3,
                    heightImage
                )
            }
        } else if (count == 3) {
            // The first of three takes the left half; the other two are whole images stacked in
            // the right half.
            if (index == 0) {
                dst.set(0, 0, gapStart, size)
                src.set(
                    widthImage / 4,
                    0,
                    widthImage / 4 * 3,
                    heightImage
                )
            } else if (index == 1) {
                dst.set(gapEnd, 0, size, gapStart)
                src.set(
                    0,
                    0,
                    widthImage,
                    heightImage
                )
            } else {
                dst.set(gapEnd, gapEnd, size, size)
                src.set(
                    0,
                    0,
                    widthImage,
                    heightImage
                )
            }
        } else if (count == 4) {
            // Four images fill the quadrants in reading order, each as a whole image.
            if (index == 0) {
                dst.set(0, 0, gapStart, gapStart)
                src.set(
                    0,
                    0,
                    widthImage,
                    heightImage
                )
            } else if (index == 1) {
                dst.set(gapEnd, 0, size, gapStart)
                src.set(
                    0,
                    0,
                    widthImage,
                    heightImage
                )
            } else if (index == 2) {
                dst.set(0, gapEnd, gapStart, size)
                src.set(
                    0,
                    0,
                    widthImage,
                    heightImage
                )
            } else {
                dst.set(gapEnd, gapEnd, size, size)
                src.set(
                    0,
                    0,
                    widthImage,
                    heightImage
                )
            }
        }
    }

    /**
     * The opaque disc painted here is the only area where SRC_IN later lets avatars show.
     */
    private fun drawCircleMask(canvas: Canvas) {
        val halfSize = size.toFloat() / 2
        canvas.drawCircle(halfSize, halfSize, halfSize, circlePaint)
    }

    private fun drawDividers(
        canvas: Canvas,
        avatarsCount: Int
    ) {
        // half is rounded from size / 2. Size 100 and divider 4 give start 48, end 52 and sizeF
        // 100, matching the gaps in computeAvatarRects.
        val half = Math.round(size.toFloat() / 2f).toFloat()
        val halfDivider = Math.round(divider.toFloat() / 2f)
        val start = half - halfDivider
        val end = half + (divider - halfDivider)
        val sizeF = half * 2

        // The vertical strip is always cleared. Three avatars add a strip across the right half
        // only; four add one across the whole width.
        canvas.drawRect(start, 0f, end, sizeF, clearPaint)
        if (avatarsCount == 3) {
            canvas.drawRect(start, start, sizeF, end, clearPaint)
        } else if (avatarsCount == 4) {
            canvas.drawRect(0f, start, sizeF, end, clearPaint)
        }
    }
}
