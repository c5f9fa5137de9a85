/*
 * Loads real PNG files written to the cache directory into FrescoImageView, renders the view with
 * native graphics and waits for the listener's success or failure event before checking pixels and
 * measured size. The last test calls MeasureImageUtils directly and checks its sizes by hand.
 * `events` is shared between the listener and `load`, which clears it before each load.
 */
package com.vk.im.ui.views

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import com.vk.core.util.measure.MeasureImageUtils
import com.vk.core.util.measure.ScaleType
import com.vk.im.engine.models.Image
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FrescoImageViewTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Writes a solid-colour PNG and returns its file URI string. The width and height become the
     * bitmap's real size.
     */
    private fun pngFile(name: String, w: Int, h: Int, color: Int): String {
        val file = File(activity.cacheDir, "$name.png")
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file).toString()
    }

    private fun render(view: View, w: Int, h: Int): Bitmap {
        // Width is exact and height is AT_MOST, so the view chooses its own height from the image
        // aspect. The 1000 cap used by callers is never reached.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    private val events = mutableListOf<String>()

    private fun newView(): FrescoImageView {
        val view = FrescoImageView(activity)
        view.listener = object : FrescoImageView.Listener {
            override fun onLoadFailed(view: FrescoImageView) { events += "failed" }
            override fun onLoadSubmitted(view: FrescoImageView) { events += "submitted" }
            override fun onLoadReleased(view: FrescoImageView) { events += "released" }
            override fun onLoadSucceeded(view: FrescoImageView) { events += "succeeded" }
        }
        // With no fade, the second render shows final pixels rather than a blend between
        // placeholder and image.
        view.setFadeDuration(0)
        // Puts the view into the activity's content so it is attached to a window before loading.
        activity.setContentView(FrameLayout(activity).apply { addView(view) })
        return view
    }

    /** Draws the view until its image has loaded. */
    private fun load(view: FrescoImageView, w: Int, h: Int): Bitmap {
        events.clear()
        render(view, w, h)
        // Polls for up to 20 seconds and stops at the first success or failure event. On timeout
        // the later asserts fail instead of hanging.
        val deadline = System.currentTimeMillis() + 20_000
        while ("succeeded" !in events && "failed" !in events && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        // The first render starts the load. This second one draws what arrived.
        return render(view, w, h)
    }

    @Test
    fun showsTheLocalImageSizedByItsAspectAsACircleWithLoadEvents() {
        val view = newView()
        view.scaleType = ScaleType.CENTER_CROP
        view.setIsCircle(true)
        view.setLocalImage(Image(400, 400, pngFile("red", 400, 400, Color.RED)))
        // A 400×400 image at width 200 gives height 200. The circle leaves corner (2,2)
        // transparent while the centre is red.
        val bitmap = load(view, 200, 1000)

        assertEquals(listOf("submitted", "succeeded"), events)
        assertEquals(200, view.measuredHeight)
        assertEquals(Color.RED, bitmap.getPixel(100, 100))
        assertEquals(0, Color.alpha(bitmap.getPixel(2, 2)))
    }

    @Test
    fun picksTheSizeClosestToTheViewAndDrawsItsCorners() {
        val view = newView()
        view.scaleType = ScaleType.CENTER_CROP
        view.setCorners(20)
        val sizes = listOf(Image(100, 50, pngFile("small", 100, 50, Color.GREEN)), Image(400, 200, pngFile("large", 400, 200, Color.BLUE)))
        view.setRemoteImage(sizes)

        // At width 120 the 100-wide image is the closer size, so the result is green and 120×60
        // (2:1). The 20px corners make (1,1) transparent.
        val small = load(view, 120, 1000)
        assertEquals(listOf(120, 60, Color.GREEN, 0), listOf(small.width, small.height, small.getPixel(60, 30), Color.alpha(small.getPixel(1, 1))))
        // The sizes are set again before the wider load so that a new request is submitted. At 380
        // the 400-wide blue image is closer, giving 380×190.
        view.setRemoteImage(sizes)
        val large = load(view, 380, 1000)
        assertEquals(listOf(380, 190, Color.BLUE), listOf(large.width, large.height, large.getPixel(190, 95)))
    }

    @Test
    fun measuresByAspectRatioLimitsAndScaleType() {
        val input = MeasureImageUtils.MeasureInput().apply {
            imageWidth = 400; imageHeight = 200
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST)
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            horizontalPadding = 10; verticalPadding = 10
            scaleType = ScaleType.CENTER_INSIDE
        }
        val out = MeasureImageUtils.MeasureResult()
        MeasureImageUtils.measure(input, out)
        // AT_MOST 300 minus 10 padding leaves 290 of content. The 2:1 image becomes 290×145, and
        // adding 10 gives a height of 155. The image fills the content box.
        assertEquals(listOf(300, 155, 290, 145, true), listOf(out.measuredWidth, out.measuredHeight, out.imageWidth, out.imageHeight, out.fillsView()))

        input.aspectRatio = 1f
        input.maxHeight = 110
        MeasureImageUtils.measure(input, out)
        // aspectRatio 1 with maxHeight 110 makes the view 110×110. CENTER_INSIDE fits the 2:1
        // image into the 100 of content as 100×50, which doesn't fill it.
        assertEquals(listOf(110, 110, 100, 50, false), listOf(out.measuredWidth, out.measuredHeight, out.imageWidth, out.imageHeight, out.fillsView()))

        input.widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY)
        input.scaleType = ScaleType.CENTER_CROP
        MeasureImageUtils.measure(input, out)
        // EXACTLY 500 makes the view 500 wide, and maxHeight still caps it at 110 despite
        // aspectRatio 1. CENTER_CROP sizes the image to the full 490×100 content, so it fills.
        assertEquals(listOf(500, 110, 490, 100, true), listOf(out.measuredWidth, out.measuredHeight, out.imageWidth, out.imageHeight, out.fillsView()))
    }
}
