/*
 * Checks chat avatars that AvatarDataSource builds from member photos through the Fresco pipeline,
 * decoding results with TestImages.result and checking pixels. The tests cover the split layouts
 * for one to four photos, memory-cache reuse, releasing bitmap references after a five-photo
 * build, failure when one photo can't load, and cropping with CirclePostprocessor. The photos are
 * real 40×40 PNG files, each filled by TestImages.bands with one colour.
 */
package com.vk.im.ui.views.avatars

import android.graphics.Color
import android.net.Uri
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.vk.im.engine.models.Image
import com.vk.imageloader.FrescoWrapper
import com.vk.imageloader.TestImages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AvatarsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val colors = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
    /**
     * One 40×40 file per colour, named avatar0 to avatar3. The list order fixes which colour each
     * slot of the avatar must show.
     */
    private val images = colors.mapIndexed { i, color -> Image(40, 40, TestImages.pngUri(context, "avatar$i", TestImages.bands(40, 40, color))) }

    @Test
    fun chatAvatarIsOneCircleSplitIntoHalvesOrQuartersWithGapsAndCached() {
        val two = TestImages.result(AvatarDataSource.create(images.take(2), 100, 10))
        // Two photos: the left half is red and the right half green. The centre column (50,50) is
        // the transparent gap, and (2,2) lies outside the circle.
        assertEquals(listOf(Color.RED, 0, Color.GREEN, 0), listOf(two.getPixel(20, 50), two.getPixel(50, 50), two.getPixel(80, 50), two.getPixel(2, 2)))

        val three = TestImages.result(AvatarDataSource.create(images.take(3), 100, 10))
        // Three photos: the first fills the left half, and the right half splits into green on top
        // and blue below, with the gap at (75,50).
        assertEquals(listOf(Color.RED, Color.GREEN, 0, Color.BLUE), listOf(three.getPixel(20, 50), three.getPixel(75, 25), three.getPixel(75, 50), three.getPixel(75, 75)))

        val four = TestImages.result(AvatarDataSource.create(images, 100, 10))
        // Four photos fill the quadrants in list order, and (50,25) falls in the vertical gap.
        assertEquals(listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, 0),
            listOf(four.getPixel(25, 25), four.getPixel(75, 25), four.getPixel(25, 75), four.getPixel(75, 75), four.getPixel(50, 25)))

        val again = AvatarDataSource.create(images, 100, 10)
        // The same photos and arguments must be served at once, already finished with a result.
        assertTrue("served from the memory cache at once", again.isFinished && again.hasResult())

        val one = TestImages.result(AvatarDataSource.create(images.take(1), 100, 10))
        // A single photo comes back as that photo: 40 wide and red at the corner, neither
        // circle-cropped nor scaled to 100.
        assertEquals(listOf(40, Color.RED), listOf(one.width, one.getPixel(0, 0)))
    }

    @Test
    fun chatAvatarLeavesNoPhotoInUseAndFailsWhenAPhotoFails() {
        val cache = FrescoWrapper.getImagePipelineFactory().bitmapCountingMemoryCache
        // Baseline in-use count. After the five-photo avatar finishes, the count must return to
        // it.
        val inUse = cache.inUseCount
        val five = (colors + Color.CYAN).mapIndexed { i, color -> Image(40, 40, TestImages.pngUri(context, "member$i", TestImages.bands(40, 40, color))) }
        TestImages.result(AvatarDataSource.create(five, 100, 10))
        assertTrue("the photos and the cached avatar are let go", waitFor { cache.inUseCount == inUse })

        // Points at a file that is never written, so loading it fails and the avatar built with it
        // must end as failed.
        val missing = Image(40, 40, Uri.fromFile(File(context.cacheDir, "missing.png")).toString())
        val failing = AvatarDataSource.create(listOf(five[0], missing), 100, 10)
        assertTrue("finishes as failed", waitFor { failing.isFinished } && failing.hasFailed())
    }

    /**
     * Checks up to 100 times at 20ms intervals, about two seconds, and returns false on timeout so
     * the caller's assertTrue fails with its message.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        for (i in 0 until 100) {
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    @Test
    fun circlePostprocessorCropsTheImageToACircle() {
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(images[0].url)).setPostprocessor(CirclePostprocessor).build()
        val circle = TestImages.result(FrescoWrapper.getImagePipeline().fetchDecodedImage(request, null))
        // The circle crop keeps (20,20) and the top-edge centre (20,1) red and makes the corners
        // (1,1) and (38,38) transparent.
        assertEquals(listOf(Color.RED, Color.RED, 0, 0), listOf(circle.getPixel(20, 20), circle.getPixel(20, 1), circle.getPixel(1, 1), circle.getPixel(38, 38)))
    }
}
