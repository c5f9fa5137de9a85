/*
 * A custom View that shows one image through a Fresco DraweeHolder, choosing among size variants
 * from an optional local list and an optional remote list. Setters only store state and raise the
 * flags needsRebind and needsCornerUpdate, then request layout and redraw. onMeasure picks a
 * source image and sizes the view through MeasureImageUtils into measureResult. onLayout sets the
 * drawable bounds from that result, and onDraw rebuilds the controller and rounding only when
 * flagged. measureResult must be filled by a measure pass before onDraw can choose request sizes,
 * and the view's own controller callbacks feed finalImageSet and the Listener.
 */
package com.vk.im.ui.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.DraweeHolder
import com.facebook.imagepipeline.common.Priority
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.imagepipeline.request.Postprocessor
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.vk.core.util.MediaLoadingInfo
import com.vk.core.util.Screen
import com.vk.core.util.measure.MeasureImageUtils
import com.vk.core.util.measure.ScaleType
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.ImageListUtils
import com.vk.im.ui.R
import com.vk.imageloader.FrescoWrapper
import com.vk.imageloader.VKImageLoader
import com.vk.imageloader.view.WithColorFilter

/**
 * The view is its own ControllerListener, so every controller it builds reports back here,
 * updating finalImageSet and notifying listener.
 */
class FrescoImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr), WithColorFilter, ControllerListener<ImageInfo> {

    /**
     * Only final success, failure, submit and release are forwarded; the intermediate callbacks
     * below are empty and not reported.
     */
    interface Listener {
        fun onLoadFailed(view: FrescoImageView)
        fun onLoadSubmitted(view: FrescoImageView)
        fun onLoadReleased(view: FrescoImageView)
        fun onLoadSucceeded(view: FrescoImageView)
    }

    /**
     * When both lists are non-empty, the chosen remote request is tried before the local one; see
     * applyRequests.
     */
    private var localImages: List<Image>? = null
    private var remoteImages: List<Image>? = null
    // Reused holders for the single-image setters
    private val singleLocalImage = ArrayList<Image>()
    /**
     * Because localImages or remoteImages may point at these same list objects, clearing them also
     * empties the currently stored list until setImageLists replaces it.
     */
    private val singleRemoteImage = ArrayList<Image>()
    /**
     * Set by anything that changes which request should be built; onDraw consumes it and rebuilds
     * the controller at most once per flagged change.
     */
    private var needsRebind = true
    /**
     * Set by the corner and circle setters; onDraw applies the rounding with the latest measured
     * image size and then clears it.
     */
    private var needsCornerUpdate = true
    /**
     * True only between a successful final image and the next submit or failure; it lets onDraw
     * rebind even when the measured image size is 0x0.
     */
    private var finalImageSet = false
    var listener: Listener? = null
    /**
     * A single builder is reused for every controller, so updateController must reset it before
     * configuring each build.
     */
    private val controllerBuilder = FrescoWrapper.instance.newControllerBuilder()
    private var isCircle = false
    /**
     * One shared RoundingParams instance; each apply method mutates it and then passes it to
     * hierarchy again so the change takes effect.
     */
    private val roundingParams = RoundingParams().apply {
        setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY)
    }
    val hierarchy: GenericDraweeHierarchy = GenericDraweeHierarchyBuilder(context.resources)
        .also { it.setRoundingParams(roundingParams) }
        .build()

    // Helpers
    private val draweeHolder = DraweeHolder.create(hierarchy, context)
    /**
     * Reused two-slot array handed to setFirstAvailableImageRequests; slot 0 holds the remote
     * request and slot 1 the local one.
     */
    private val imageRequests = arrayOfNulls<ImageRequest>(2)
    /**
     * Used only for the larger remote request and only when no postProcessor has been set.
     */
    private val blurPostProcessor = IterativeBoxBlurPostProcessor(2, 1)
    /**
     * measureInput and measureResult are reused across passes; measureResult keeps the last
     * measure and is read by onLayout and onDraw.
     */
    private val measureInput = MeasureImageUtils.MeasureInput()
    private val measureResult = MeasureImageUtils.MeasureResult()

    // Properties
    var aspectRatio: Float = 0.0f
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    private var bgFillDrawable: Drawable? = null

    var maximumWidth: Int = 0
        set(value) {
            // The equality check avoids a rebind and relayout when the same limit is set again.
            if (field != value) {
                field = value
                needsRebind = true
                requestLayout()
                invalidate()
            }
        }

    var maximumHeight: Int = 0
        set(value) {
            if (field != value) {
                field = value
                needsRebind = true
                requestLayout()
                invalidate()
            }
        }

    var scaleType: ScaleType? = null
        set(value) {
            field = value
            // CENTER_CROP_UPSCALE is drawn as plain CENTER_CROP, and null or any unlisted value
            // falls back to FIT_XY. Changing the scale type also rebinds, because
            // createResizeOptions depends on it.
            when (value) {
                ScaleType.FIT_XY -> hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                ScaleType.FIT_START -> hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                ScaleType.FIT_CENTER -> hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                ScaleType.FIT_END -> hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_END)
                ScaleType.CENTER_INSIDE -> hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                ScaleType.CENTER_CROP -> hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                ScaleType.CENTER_CROP_UPSCALE -> hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                else -> hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
            }
            needsRebind = true
            requestLayout()
            invalidate()
        }

    private var postProcessor: Postprocessor? = null

    /**
     * Holds the per-corner radii used when neither circle nor arc rounding is active.
     */
    val corners = Corners()

    val borderWidth: Float
        get() = roundingParams.borderWidth

    val borderColor: Int
        get() = roundingParams.borderColor

    private var arcFlags: Int = 0

    /**
     * Setting an arc clears circle mode and corner radii first, so the arc style is the only
     * active rounding.
     */
    var arc: Int
        get() = arcFlags
        set(value) {
            resetCorners()
            arcFlags = value
            needsCornerUpdate = true
            invalidate()
        }

    init {
        // Setting the callback lets the drawee drawable invalidate and schedule through this view;
        // verifyDrawable accepts it.
        draweeHolder.topLevelDrawable?.callback = this
        // Every setter called from setupAttrsStyle runs its full logic here, including
        // requestLayout and invalidate.
        val a = context.obtainStyledAttributes(attrs, R.styleable.FrescoImageView, defStyleAttr, 0)
        setupAttrsStyle(a)
        a.recycle()
    }

    private fun setupAttrsStyle(ta: TypedArray) {
        // The Integer.MAX_VALUE defaults leave the size unbounded unless the layout sets maxWidth
        // or maxHeight.
        maximumWidth = ta.getDimensionPixelSize(R.styleable.FrescoImageView_android_maxWidth, Integer.MAX_VALUE)
        maximumHeight = ta.getDimensionPixelSize(R.styleable.FrescoImageView_android_maxHeight, Integer.MAX_VALUE)
        if (ta.hasValue(R.styleable.FrescoImageView_vkim_isCircle)) {
            setIsCircle(ta.getBoolean(R.styleable.FrescoImageView_vkim_isCircle, false))
        }
        if (ta.hasValue(R.styleable.FrescoImageView_vkim_cornerRadius)) {
            // A corner radius attribute is applied after the circle attribute, so resetCorners
            // inside setCorners turns circle mode off when both are given.
            setCorners(ta.getDimensionPixelSize(R.styleable.FrescoImageView_vkim_cornerRadius, Screen.dp(0f)))
        }
        scaleType = ScaleType.fromValue(ta.getInt(R.styleable.FrescoImageView_vkim_scaleType, ScaleType.CENTER_INSIDE.value))
        aspectRatio = ta.getFloat(R.styleable.FrescoImageView_vkim_aspectRatio, -1.0f)
        setPlaceholder(ta.getDrawable(R.styleable.FrescoImageView_vkim_placeholderDrawable))
        setErrorImage(ta.getDrawable(R.styleable.FrescoImageView_vkim_emptyPlaceholder))
        setBgFillDrawable(ta.getDrawable(R.styleable.FrescoImageView_vkim_bgFillDrawable))
        setFadeDuration(ta.getInt(R.styleable.FrescoImageView_vkim_fadeDuration, 300))
        localImages = null
        remoteImages = null
    }

    fun setBgFillDrawable(drawable: Drawable?) {
        // The old drawable loses its callback and scheduled work, so it can no longer invalidate
        // this view.
        bgFillDrawable?.let {
            unscheduleDrawable(it)
            it.callback = null
        }
        bgFillDrawable = drawable
        // The new drawable is drawn behind the image, and only when measureResult says the image
        // does not fill the view.
        bgFillDrawable?.callback = this
        requestLayout()
        invalidate()
    }

    /**
     * This does not set needsRebind, so a new postprocessor takes effect only at the next rebind
     * caused by another change.
     */
    fun setPostProcessor(postprocessor: Postprocessor?) {
        postProcessor = postprocessor
    }

    /**
     * Example: a 1000x500 image for 200x200 passes the size test. CENTER_CROP scales by max(0.2,
     * 0.4) = 0.4 to 400x200, while CENTER_INSIDE and the FIT modes scale by min = 0.2 to 200x100.
     * Other scale types keep 200x200. A non-positive result returns null, which means no resize.
     */
    private fun createResizeOptions(image: Image, width: Int, height: Int, scaleType: ScaleType?): ResizeOptions? {
        // Resize only when the source is noticeably larger than the requested area
        if (!isSufficientlyLarge(image, width, height)) return null
        var resultW = width
        var resultH = height
        val originalW = image.width.toFloat()
        val originalH = image.height.toFloat()
        if (scaleType == ScaleType.CENTER_CROP) {
            val scale = Math.max(width / originalW, height / originalH)
            resultW = Math.round(originalW * scale)
            resultH = Math.round(originalH * scale)
        } else if (scaleType == ScaleType.CENTER_INSIDE
            || scaleType == ScaleType.FIT_START
            || scaleType == ScaleType.FIT_CENTER
            || scaleType == ScaleType.FIT_END) {
            val scale = Math.min(width / originalW, height / originalH)
            resultW = Math.round(originalW * scale)
            resultH = Math.round(originalH * scale)
        }

        return if (resultW > 0 && resultH > 0) ResizeOptions(resultW, resultH) else null
    }

    fun getFadeDuration(): Long = hierarchy.fadeDuration.toLong()

    fun setFadeDuration(duration: Int) {
        hierarchy.fadeDuration = duration
    }

    fun setPlaceholder(drawable: Drawable?) = hierarchy.setPlaceholderImage(drawable)

    fun setErrorImage(drawable: Drawable?) = hierarchy.setFailureImage(drawable)

    fun setPlaceholder(ph: Int) = hierarchy.setPlaceholderImage(ph)

    /**
     * The filter sits on the hierarchy's top-level drawable, so it tints everything in the drawee
     * stack, including placeholder and failure images.
     */
    fun getColorFilter(): ColorFilter? = hierarchy.topLevelDrawable.colorFilter

    override fun setColorFilter(colorFilter: ColorFilter?) {
        val drawable = hierarchy.topLevelDrawable
        drawable.colorFilter = colorFilter
        invalidate()
    }

    /**
     * With only a local request, that request is used alone. With only a remote one, the largest
     * cached variant becomes the low-res request shown until the medium one arrives, unless both
     * share a URI. With both present, first-available ordering is used. With neither, the builder
     * is left without a request.
     */
    private fun applyRequests(builder: PipelineDraweeControllerBuilder,
                              localImage: ImageRequest?,
                              mediumRemoteImage: ImageRequest?,
                              largerRemoteImage: ImageRequest?): PipelineDraweeControllerBuilder {
        when {
            localImage == null || mediumRemoteImage == null -> {
                if (localImage != null) {
                    builder.setImageRequest(localImage)
                } else if (mediumRemoteImage != null) {
                    val mediumUrl = mediumRemoteImage.sourceUri
                    val largerUrl = largerRemoteImage?.sourceUri

                    // Equal URIs would fetch the same source twice, so the low-res request is
                    // dropped.
                    if (mediumUrl != largerUrl) {
                        builder.setImageRequest(mediumRemoteImage)
                        builder.setLowResImageRequest(largerRemoteImage)
                    } else {
                        builder.setImageRequest(mediumRemoteImage)
                    }
                }
            }
            else -> {
                imageRequests[0] = mediumRemoteImage
                imageRequests[1] = localImage
                builder.setFirstAvailableImageRequests(imageRequests)
            }
        }
        return builder
    }

    /**
     * The list is stored by reference, so later changes to it by the caller are seen at the next
     * measure or rebind.
     */
    fun setLocalImage(images: List<Image>?) {
        singleLocalImage.clear()
        setImageLists(images, remoteImages)
    }

    /**
     * A null image clears only the local side; the remote list is kept.
     */
    fun setLocalImage(image: Image?) {
        singleLocalImage.clear()
        if (image == null) {
            setImageLists(null, remoteImages)
        } else {
            singleLocalImage.add(image)
            setImageLists(singleLocalImage, remoteImages)
        }
    }

    fun setLocalImage(images: ImageList?) = setLocalImage(images?.images)

    fun setRemoteImage(images: List<Image>?) {
        singleRemoteImage.clear()
        setImageLists(localImages, images)
    }

    fun setRemoteImage(image: Image?) {
        singleRemoteImage.clear()
        if (image == null) {
            setImageLists(localImages, null)
        } else {
            singleRemoteImage.add(image)
            setImageLists(localImages, singleRemoteImage)
        }
    }

    fun setRemoteImage(images: ImageList?) = setRemoteImage(images?.images)

    /**
     * Both lists become null, so the next rebind builds a controller with no request and the image
     * is removed.
     */
    fun clearImages() = setImageLists(null, null)

    fun hasImages() = localImages?.isNotEmpty() == true || remoteImages?.isNotEmpty() == true

    /**
     * Returns the cached variant with the most pixels. If none is cached or the list is empty, it
     * returns the fallback, which is computed up front even when it goes unused.
     */
    private fun selectLargestImage(images: Collection<Image>?): Image? {
        val fallback = ImageListUtils.pickFallbackImage(images)
        return images?.filter { VKImageLoader.isCached(it.url) }?.maxByOrNull { it.pixelCount } ?: fallback
    }

    /**
     * findClosestImage returns null only for a null or empty list, so pickImage is reached only
     * for an empty list. A null list yields null.
     */
    private fun selectImage(images: List<Image>?, reqWidth: Int, reqHeight: Int): Image? {
        val image = findClosestImage(images, reqWidth, reqHeight)
        if (image != null) {
            return image
        } else {
            return images?.let { ImageListUtils.pickImage(it) }
        }
    }

    /**
     * The distance is the sum of width and height differences. For a 300x300 request, 200x200
     * scores 200 and 400x300 scores 100, so 400x300 wins. On ties the earlier image is kept.
     */
    private fun findClosestImage(images: List<Image>?, reqWidth: Int, reqHeight: Int): Image? {
        var closest: Image? = null
        var bestDiff = Integer.MAX_VALUE
        if (images != null && !images.isEmpty()) {
            for (image in images) {
                val diff = Math.abs(reqWidth - image.width) + Math.abs(reqHeight - image.height)
                if (diff < bestDiff) {
                    bestDiff = diff
                    closest = image
                }
            }
        }
        return closest
    }

    /**
     * Example: 1000x500 against 400x400 gives 500000 / 160000 = 3.125, so the image is resized.
     * 400x400 against 380x380 gives about 1.11, so no resize options are set and the image is
     * decoded at full size.
     */
    private fun isSufficientlyLarge(image: Image, reqWidth: Int, reqHeight: Int): Boolean {
        val areaRatio = image.pixelCount.toFloat() / (reqWidth * reqHeight)
        return areaRatio >= 1.3f
    }

    private fun chooseImage(images: List<Image>?, reqWidth: Int, reqHeight: Int): Image? {
        // When the loading settings do not ask for view-sized images, the largest cached variant
        // is used regardless of the requested size.
        if (!MediaLoadingInfo.instance.shouldMatchViewSize()) return selectLargestImage(images)
        return selectImage(images, reqWidth, reqHeight)
    }

    /**
     * Resize options are computed with the current scaleType, so a scale type change alters both
     * the choice of image and its decoded size.
     */
    private fun buildRequestBuilder(image: Image?, w: Int, h: Int): ImageRequestBuilder? {
        image ?: return null
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(image.url)).apply {
            setResizeOptions(createResizeOptions(image, w, h, scaleType))
        }
    }

    /**
     * w and h come from measureResult.measuredWidth and measuredHeight, as passed by onDraw.
     */
    private fun updateController(w: Int, h: Int) {
        val hasLocalImages = localImages?.isNotEmpty() == true
        val hasRemoteImages = remoteImages?.isNotEmpty() == true

        if (!hasLocalImages && !hasRemoteImages) {
            // Passing the old controller lets the builder reuse it. A controller is still built
            // with no request, which clears whatever was shown before.
            val oldController = draweeHolder.controller
            controllerBuilder.reset()
            controllerBuilder.setOldController(oldController)
            controllerBuilder.setControllerListener(this)
            controllerBuilder.setCallerContext(null)
            draweeHolder.setController(controllerBuilder.build())
            return
        }

        val mediumLocalImage = localImages
            ?.let { chooseImage(it, w, h) }
            ?.let { buildRequestBuilder(it, w, h)?.also { it.setPostprocessor(postProcessor) }?.build() }

        val mediumRemoteImage = remoteImages
            ?.let { chooseImage(it, w, h) }
            ?.let { buildRequestBuilder(it, w, h)?.also { it.setPostprocessor(postProcessor) }?.also { it.setRequestPriority(Priority.MEDIUM) }?.build() }

        val largerRemoteImage = remoteImages
            ?.let { selectLargestImage(it) }
            ?.let { buildRequestBuilder(it, w, h)?.also { it.setPostprocessor(postProcessor ?: blurPostProcessor) }?.also { it.setRequestPriority(Priority.HIGH) }?.build() }

        // The reset must come before the requests are applied, or settings from the previous build
        // would carry over into this controller.
        val oldController = draweeHolder.controller
        controllerBuilder.reset()
        controllerBuilder.setOldController(oldController)
        applyRequests(controllerBuilder, mediumLocalImage, mediumRemoteImage, largerRemoteImage)
        controllerBuilder.setControllerListener(this)
        controllerBuilder.setCallerContext(null)
        draweeHolder.setController(controllerBuilder.build())
    }

    /**
     * Arguments are taken as top-left, top-right, bottom-left, bottom-right. The reorder into the
     * rounding API's clockwise order happens in applyCornerRadii.
     */
    fun setCorners(topLeft: Int, topRight: Int, bottomLeft: Int, bottomRight: Int) {
        resetCorners()
        corners.setAll(topLeft, topRight, bottomLeft, bottomRight)
        needsCornerUpdate = true
        invalidate()
    }

    /**
     * cornerMask is passed unchanged to corners.setRadius; the default is 15.
     */
    fun setCorners(radius: Int, cornerMask: Int = 15) {
        resetCorners()
        corners.setRadius(radius, cornerMask)
        needsCornerUpdate = true
        invalidate()
    }

    fun setCornerRadius(radius: Corners) {
        setCorners(radius.topLeft, radius.topRight, radius.bottomLeft, radius.bottomRight)
    }

    fun setCornerRadius(radius: Int) {
        setCorners(radius)
    }

    /**
     * Every rounding setter calls this first, so circle, arc and corner radii exclude each other
     * and the last setter wins.
     */
    private fun resetCorners() {
        isCircle = false
        corners.reset()
        arcFlags = 0
    }

    fun setIsCircle(isCircle: Boolean) {
        resetCorners()
        this.isCircle = isCircle
        needsCornerUpdate = true
        invalidate()
    }

    fun setBackgroundImage(bg: Drawable?) {
        hierarchy.setBackgroundImage(bg)
    }

    /**
     * Precedence is circle, then arc flags, then non-zero corners, then no rounding. The sizes are
     * the measured image size, not the view size.
     */
    private fun applyCornerStyle(originalW: Int, originalH: Int) {
        when {
            isCircle -> setupCornerStyleCircle(isCircle)
            arcFlags != 0 -> applyCornerMask(arcFlags, originalW, originalH)
            !corners.isZero() -> applyCornerRadii()
            else -> applyNoCorners()
        }
    }

    private fun applyNoCorners() {
        roundingParams.setCornersRadius(0f)
        roundingParams.roundAsCircle = false
        hierarchy.setRoundingParams(roundingParams)
    }

    private fun applyCornerRadii() {
        roundingParams.roundAsCircle = false
        // Fresco expects top-left, top-right, bottom-right, bottom-left, so bottomRight is passed
        // third and bottomLeft fourth.
        roundingParams.setCornersRadii(corners.topLeft.toFloat(), corners.topRight.toFloat(), corners.bottomRight.toFloat(), corners.bottomLeft.toFloat())
        hierarchy.setRoundingParams(roundingParams)
    }

    private fun setupCornerStyleCircle(isCircle: Boolean) {
        roundingParams.apply {
            setCornersRadius(0f)
            roundAsCircle = isCircle
        }
        hierarchy.setRoundingParams(roundingParams)
    }

    // 1-4 round a single corner, 5-8 two adjacent corners, clockwise from the top left
    private fun applyCornerMask(corner: Int, originalW: Int, originalH: Int) {
        roundingParams.roundAsCircle = false
        when (corner) {
            1 -> roundingParams.setCornersRadii(Math.max(originalW, originalH).toFloat(), 0f, 0f, 0f)
            2 -> roundingParams.setCornersRadii(0f, Math.max(originalW, originalH).toFloat(), 0f, 0f)
            3 -> roundingParams.setCornersRadii(0f, 0f, Math.max(originalW, originalH).toFloat(), 0f)
            4 -> roundingParams.setCornersRadii(0f, 0f, 0f, Math.max(originalW, originalH).toFloat())
            5 -> roundingParams.setCornersRadii(Math.max(originalW, originalH).toFloat(), Math.max(originalW, originalH).toFloat(), 0f, 0f)
            6 -> roundingParams.setCornersRadii(0f, Math.max(originalW, originalH).toFloat(), Math.max(originalW, originalH).toFloat(), 0f)
            7 -> roundingParams.setCornersRadii(0f, 0f, Math.max(originalW, originalH).toFloat(), Math.max(originalW, originalH).toFloat())
            8 -> roundingParams.setCornersRadii(Math.max(originalW, originalH).toFloat(), 0f, 0f, Math.max(originalW, originalH).toFloat())
            else -> roundingParams.setCornersRadius(0f)
        }

        hierarchy.setRoundingParams(roundingParams)
    }

    /**
     * This always rebinds, even for identical lists; the controller itself is rebuilt on the next
     * onDraw, not here.
     */
    private fun setImageLists(local: List<Image>?, remote: List<Image>?) {
        localImages = local
        remoteImages = remote
        needsRebind = true
        requestLayout()
        invalidate()
    }

    /**
     * Accepting both the drawee drawable and the background fill lets their invalidations and
     * animations reach this view.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        val holderDrawable = draweeHolder.topLevelDrawable
        if (who !== holderDrawable && who !== bgFillDrawable && !super.verifyDrawable(who)) {
            return false
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val boundsForSizeExists = measureResult.imageWidth > 0 && measureResult.imageHeight > 0
        val keepDoingUntilBoundsTheSame = measureResult.imageWidth == 0 && measureResult.imageHeight == 0 && finalImageSet
        // While the view is not visible, or the measured image size is still unknown, needsRebind
        // stays set so a later draw performs the rebind.
        if (needsRebind && visibility == View.VISIBLE && (boundsForSizeExists || keepDoingUntilBoundsTheSame)) {
            updateController(measureResult.measuredWidth, measureResult.measuredHeight) // public size
            needsRebind = false
        }
        // The flag is cleared afterwards even when no update ran, since the update runs whenever
        // it is set.
        if (needsCornerUpdate) applyCornerStyle(measureResult.imageWidth, measureResult.imageHeight) // real size
        needsCornerUpdate = false
        // The background fill is drawn first, so the image appears on top of it.
        if (!measureResult.fillsView()) bgFillDrawable?.draw(canvas)
        draweeHolder.topLevelDrawable?.draw(canvas)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The holder keeps its controller attached only between onAttach and onDetach, so each
        // attach override is paired with a detach.
        draweeHolder.onAttach()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        draweeHolder.onDetach()
    }

    /**
     * A temporary detach is treated like a full detach, and finishing it reattaches the holder.
     */
    override fun onStartTemporaryDetach() {
        super.onStartTemporaryDetach()
        draweeHolder.onDetach()
    }

    override fun onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach()
        draweeHolder.onAttach()
    }

    /**
     * Bounds are in view-local coordinates inside the padding. Only non-zero corner radii shrink
     * the drawable to the image size, so the rounding follows the image. Example with no padding:
     * a 400x300 view, a 200x100 image and CENTER_INSIDE give a centre of (200,150) and bounds
     * (100,100,300,200). Circle, arc and the other scale types keep the full content area.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val left = paddingLeft
        val top = paddingTop
        val right = r - l - paddingRight
        val bottom = b - t - paddingBottom
        val cx = left + (right - left) / 2
        val cy = top + (bottom - top) / 2
        var imageWidth = measureResult.imageWidth
        var imageHeight = measureResult.imageHeight
        bgFillDrawable?.let {
            if (!measureResult.fillsView()) it.setBounds(left, top, right, bottom)
        }
        var resultL = left
        var resultT = top
        var resultR = right
        var resultB = bottom
        if (!corners.isZero()) when {
            scaleType == ScaleType.CENTER_INSIDE || scaleType == ScaleType.FIT_CENTER -> {
                resultL = cx - imageWidth / 2
                resultT = cy - imageHeight / 2
                resultR = resultL + imageWidth
                resultB = resultT + imageHeight
            }
            scaleType == ScaleType.FIT_START -> {
                resultL = left
                resultT = top
                resultR = resultL + imageWidth
                resultB = resultT + imageHeight
            }
            scaleType == ScaleType.FIT_END -> {
                resultR = right
                resultL = resultR - imageWidth
                resultB = bottom
                resultT = resultB - imageHeight
                resultR = resultL + imageWidth
                resultB = resultT + imageHeight
            }
        }
        draweeHolder.topLevelDrawable?.setBounds(resultL, resultT, resultR, resultB)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val paddingL = paddingLeft
        val paddingR = paddingRight
        val paddingT = paddingTop
        val paddingB = paddingBottom

        val minWidth = suggestedMinimumWidth
        val minHeight = suggestedMinimumHeight

        // A suggested minimum above the maximum is rejected with an exception instead of being
        // clamped.
        if (minWidth > maximumWidth)
            throw IllegalStateException("minWidth is greater than maxWidth")

        if (minHeight > maximumHeight)
            throw IllegalArgumentException("minHeight is greater than maxHeight")

        // Measuring uses the same policy as chooseImage, with local images preferred over remote
        // ones.
        val sourceImageForMeasuring = if (MediaLoadingInfo.instance.shouldMatchViewSize()) {
            ImageListUtils.pickImage(localImages) ?: ImageListUtils.pickImage(remoteImages)
        } else {
            selectLargestImage(localImages) ?: selectLargestImage(remoteImages)
        }

        val input = measureInput
        // Missing or non-positive image dimensions fall back to BASE_SIZE, so an empty view still
        // measures as a 200x200 image.
        input.imageWidth = (sourceImageForMeasuring?.width ?: 0).takeIf { it > 0 } ?: BASE_SIZE
        input.imageHeight = (sourceImageForMeasuring?.height ?: 0).takeIf { it > 0 } ?: BASE_SIZE
        input.widthMeasureSpec = widthMeasureSpec
        input.heightMeasureSpec = heightMeasureSpec
        input.minWidth = minWidth
        input.minHeight = minHeight
        input.maxWidth = maximumWidth
        input.maxHeight = maximumHeight
        input.horizontalPadding = paddingL + paddingR
        input.verticalPadding = paddingT + paddingB
        input.scaleType = scaleType
        input.aspectRatio = aspectRatio

        MeasureImageUtils.measure(input, measureResult)
        // The result also stays in measureResult for onLayout and onDraw.
        setMeasuredDimension(measureResult.measuredWidth, measureResult.measuredHeight)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Any visibility change flags a rebind, so the controller is rebuilt on the next visible
        // draw.
        needsRebind = true
    }

    override fun onRelease(id: String?) {
        listener?.onLoadReleased(this)
    }

    override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
    }

    /**
     * Setting finalImageSet here lets onDraw rebind later even if the measured image size is 0x0.
     */
    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        listener?.onLoadSucceeded(this)
        finalImageSet = true
    }

    override fun onFailure(id: String?, throwable: Throwable?) {
        finalImageSet = false
        listener?.onLoadFailed(this)
    }

    override fun onSubmit(id: String?, callerContext: Any?) {
        // Each new submit clears the flag until that load succeeds.
        finalImageSet = false
        listener?.onLoadSubmitted(this)
    }

    override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {
    }

    companion object {
        /**
         * Fallback image dimension, in pixels, used by onMeasure when no usable image size exists.
         */
        private const val BASE_SIZE: Int = 200
    }

}
