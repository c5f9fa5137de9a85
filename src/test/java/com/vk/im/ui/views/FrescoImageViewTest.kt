package com.vk.im.ui.views

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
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

    private fun pngFile(name: String, w: Int, h: Int, color: Int): String {
        val file = File(activity.cacheDir, "$name.png")
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file).toString()
    }

    private fun render(view: View, w: Int, h: Int): Bitmap {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    @Test
    fun showsTheLocalImageSizedByItsAspectAsACircleWithLoadEvents() {
        val view = FrescoImageView(activity)
        val events = mutableListOf<String>()
        view.listener = object : FrescoImageView.Listener {
            override fun onLoadFailed(view: FrescoImageView) { events += "failed" }
            override fun onLoadSubmitted(view: FrescoImageView) { events += "submitted" }
            override fun onLoadReleased(view: FrescoImageView) { events += "released" }
            override fun onLoadSucceeded(view: FrescoImageView) { events += "succeeded" }
        }
        view.setFadeDuration(0)
        view.scaleType = ScaleType.CENTER_CROP
        view.setIsCircle(true)
        activity.setContentView(FrameLayout(activity).apply { addView(view) })
        view.setLocalImage(Image(400, 400, pngFile("red", 400, 400, Color.RED)))

        var bitmap = render(view, 200, 1000)
        val deadline = System.currentTimeMillis() + 10_000
        while ("succeeded" !in events && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        bitmap = render(view, 200, 1000)

        assertEquals(listOf("submitted", "succeeded"), events)
        assertEquals(200, view.measuredHeight)
        assertEquals(Color.RED, bitmap.getPixel(100, 100))
        assertEquals(0, Color.alpha(bitmap.getPixel(2, 2)))
    }
}
