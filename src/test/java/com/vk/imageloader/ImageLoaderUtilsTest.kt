/*
 * Runs the bitmap helpers on a 60x40 image whose top 20 rows are red and bottom 20 rows are blue.
 * Native graphics are used so pixels are really drawn and can be read back per band.
 */
package com.vk.imageloader

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoaderUtilsTest {

    @Test
    fun circleRoundedCroppedAndScaledBitmaps() {
        val bands = TestImages.bands(60, 40, Color.RED, Color.BLUE)

        val circle = ImageLoaderUtils.cropCircle(bands)
        // The circle takes the shorter side, 40, as its diameter, and the corner pixel at (1, 1)
        // lies outside it and reads as 0.
        assertEquals(listOf(40, 40, Color.RED, Color.BLUE, 0), listOf(circle.width, circle.height, circle.getPixel(20, 5), circle.getPixel(20, 35), circle.getPixel(1, 1)))

        val rounded = ImageLoaderUtils.roundCorners(bands, 10)
        assertEquals(listOf(60, 0, Color.RED, Color.BLUE), listOf(rounded.width, Color.alpha(rounded.getPixel(0, 0)), rounded.getPixel(30, 0), rounded.getPixel(50, 30)))

        // The crop starts at (10, 20) with size 30x20, so it covers only the blue rows 20 to 39.
        // The reference is closed once read.
        val ref = ImageLoaderUtils.createCroppedBitmap(FrescoWrapper.getImagePipelineFactory().platformBitmapFactory, bands, 10, 20, 30, 20)
        val cropped = ref.get()
        assertEquals(listOf(30, 20, Color.BLUE, Color.BLUE), listOf(cropped.width, cropped.height, cropped.getPixel(0, 0), cropped.getPixel(29, 19)))
        ref.close()

        val scaled = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888)
        ImageLoaderUtils.drawBitmapScaled(bands, scaled)
        // Scaling to 120x80 doubles the image and moves the band edge to row 40, so row 30 is red
        // and row 50 is blue.
        assertEquals(listOf(Color.RED, Color.BLUE), listOf(scaled.getPixel(60, 30), scaled.getPixel(60, 50)))
    }
}
