/*
 * A Fresco postprocessor that draws the source bitmap into the destination as a circular crop,
 * with an antialiased and filtered edge.
 */
package com.vk.im.ui.views.avatars

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.facebook.cache.common.CacheKey
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.imagepipeline.request.BasePostprocessor
import com.vk.core.util.getValue
import com.vk.core.util.threadLocal

object CirclePostprocessor : BasePostprocessor() {

    /**
     * Thread-local because process replaces the shader on every call.
     */
    private val circlePaint by threadLocal {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    }

    override fun getName(): String {
        return "CirclePostprocessor"
    }

    /**
     * One constant key is shared by every use of this object, so the pipeline can cache and reuse
     * its postprocessed output.
     */
    private val cacheKey = SimpleCacheKey("CirclePostprocessor")

    override fun getPostprocessorCacheKey(): CacheKey {
        return cacheKey
    }

    override fun process(
        destBitmap: Bitmap,
        sourceBitmap: Bitmap
    ) {
        circlePaint.shader = BitmapShader(
            sourceBitmap,
            Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP
        )
        val canvas = Canvas(destBitmap)

        // The width sets both the centre and the radius: a 100-wide source gives a circle at (50,
        // 50) with radius 50.
        val halfSize = sourceBitmap.width.toFloat() / 2
        canvas.drawCircle(halfSize, halfSize, halfSize, circlePaint)
    }
}
