/*
 * Fetches PNG covers through the pipeline with the header postprocessor. It checks which part of
 * the source survives the crop, given a focus rect in fractions of the image.
 */
package com.vk.imageloader.o

import android.graphics.Color
import android.graphics.RectF
import org.robolectric.RuntimeEnvironment
import com.vk.imageloader.TestImages
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileHeaderTransformTest {

    @Test
    fun cropsTheCoverToItsBandAroundEachRect() {
        // The 300x600 source has three 200-row bands: red at rows 0-199, green at 200-399 and blue
        // at 400-599.
        val uri = TestImages.pngUri(RuntimeEnvironment.getApplication(), "cover",
            TestImages.bands(300, 600, Color.RED, Color.GREEN, Color.BLUE))

        val top = TestImages.fetch(uri, ProfileHeaderTransform(1f, null))
        // With no rect, the crop keeps the top 200 rows, all red.
        assertEquals(listOf(300, 200, Color.RED, Color.RED), listOf(top.width, top.height, top.getPixel(150, 0), top.getPixel(150, 199)))

        // the same image with a rect around its middle: not the cached crop of the first request
        val middle = TestImages.fetch(uri, ProfileHeaderTransform(1f, RectF(0f, 0.4f, 1f, 0.6f)))
        // The rect spans 0.4 to 0.6 of the height and is centred on row 300, so a 200-row crop
        // around it is rows 200-399, all green.
        assertEquals(listOf(300, 200, Color.GREEN, Color.GREEN), listOf(middle.width, middle.height, middle.getPixel(150, 0), middle.getPixel(150, 199)))

        // a landscape source: the band is centred on the rect horizontally
        val wide = TestImages.fetch(TestImages.pngUri(RuntimeEnvironment.getApplication(), "wide",
            TestImages.bands(600, 100, Color.YELLOW)), ProfileHeaderTransform(1f, RectF(0.8f, 0f, 1f, 1f)))
        assertEquals(listOf(150, 100), listOf(wide.width, wide.height))
    }
}
