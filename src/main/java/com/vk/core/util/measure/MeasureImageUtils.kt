/*
 * Callers fill a MeasureInput, call measure, then read the MeasureResult. Content size comes from
 * exact specs first, else from the image and aspect ratio, capped by spec and max sizes minus
 * padding, then raised to the minimums; the drawn image size follows from the scale type.
 */
package com.vk.core.util.measure

import android.view.View.MeasureSpec
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Sizes an image view from its image's size, aspect ratio, size limits and scale type. */
object MeasureImageUtils {

    class MeasureInput {
        var imageWidth = 0
        var imageHeight = 0
        var widthMeasureSpec = 0
        var heightMeasureSpec = 0
        var minWidth = 0
        var minHeight = 0
        var maxWidth = Int.MAX_VALUE
        var maxHeight = Int.MAX_VALUE
        var horizontalPadding = 0
        var verticalPadding = 0
        var scaleType: ScaleType? = null
        /** Width to height of the view's content; 0 or less takes the image's own. */
        var aspectRatio = -1f
    }

    class MeasureResult {
        /** The size of the image as drawn inside the content area. */
        var imageWidth = 0
        var imageHeight = 0
        var measuredWidth = 0
        var measuredHeight = 0
        internal var contentWidth = 0
        internal var contentHeight = 0

        /**
         * Meaningful only after measure has set the content size; true when the drawn image covers
         * the whole content area.
         */
        fun fillsView(): Boolean = imageWidth >= contentWidth && imageHeight >= contentHeight
    }

    fun measure(input: MeasureInput, out: MeasureResult) {
        val hp = input.horizontalPadding
        val vp = input.verticalPadding
        val wMode = MeasureSpec.getMode(input.widthMeasureSpec)
        val hMode = MeasureSpec.getMode(input.heightMeasureSpec)
        val wSize = MeasureSpec.getSize(input.widthMeasureSpec)
        val hSize = MeasureSpec.getSize(input.heightMeasureSpec)
        // Available content width: the spec size caps maxWidth unless unspecified, padding is
        // taken off, and the result never drops below 0.
        val maxW = max(0, (if (wMode == MeasureSpec.UNSPECIFIED) input.maxWidth else min(input.maxWidth, wSize)) - hp)
        val maxH = max(0, (if (hMode == MeasureSpec.UNSPECIFIED) input.maxHeight else min(input.maxHeight, hSize)) - vp)
        // At least 1, so the ratio and scale divisions below never divide by zero.
        val imageW = max(1, input.imageWidth)
        val imageH = max(1, input.imageHeight)
        val ratio = if (input.aspectRatio > 0f) input.aspectRatio else imageW.toFloat() / imageH

        var w: Int
        var h: Int
        when {
            wMode == MeasureSpec.EXACTLY && hMode == MeasureSpec.EXACTLY -> {
                w = wSize - hp
                h = hSize - vp
            }
            wMode == MeasureSpec.EXACTLY -> {
                w = wSize - hp
                // An exact width ignores maxWidth; only the derived height is capped.
                h = min((w / ratio).roundToInt(), maxH)
            }
            hMode == MeasureSpec.EXACTLY -> {
                h = hSize - vp
                w = min((h * ratio).roundToInt(), maxW)
            }
            else -> {
                w = min(imageW, maxW)
                h = (w / ratio).roundToInt()
                if (h > maxH) {
                    h = maxH
                    w = min((h * ratio).roundToInt(), maxW)
                }
            }
        }
        w = max(max(w, input.minWidth - hp), 0)
        h = max(max(h, input.minHeight - vp), 0)
        out.contentWidth = w
        out.contentHeight = h
        out.measuredWidth = w + hp
        out.measuredHeight = h + vp

        val fit = min(w.toFloat() / imageW, h.toFloat() / imageH)
        // FIT types scale by the smaller axis ratio; CENTER_INSIDE never upscales, so 100x100 in
        // 200x200 stays 100x100; other types and null give -1, and the image takes the full
        // content size.
        val scale = when (input.scaleType) {
            ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END -> fit
            ScaleType.CENTER_INSIDE -> min(1f, fit)
            else -> -1f
        }
        out.imageWidth = if (scale < 0f) w else (imageW * scale).roundToInt()
        out.imageHeight = if (scale < 0f) h else (imageH * scale).roundToInt()
    }
}
