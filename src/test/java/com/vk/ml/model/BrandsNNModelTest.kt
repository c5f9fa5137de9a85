/*
 * Runs BrandsNNModel on synthetic NV21 camera frames and checks the deep link it returns for a
 * recognised brand, or null when nothing scores high enough. model unzips the stub brands model
 * and meta into a cache folder of its own. It serves them through a ModelDtoProvider that answers
 * only for BRANDS. frame builds single-colour frames from given Y, U and V values.
 */
package com.vk.ml.model

import android.net.Uri
import com.vk.core.files.FileUtils
import com.vk.ml.MLFeatures
import com.vk.ml.MLModelDto
import com.vk.ml.model.base.ModelDtoProvider
import device.ShadowYuvImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowYuvImage::class])
class BrandsNNModelTest {

    /** An NV21 frame of one colour, given as Y, U and V. */
    private fun frame(width: Int, height: Int, y: Int, u: Int, v: Int): ByteArray {
        // NV21 is a full-size Y plane followed by interleaved V and U at quarter resolution, so
        // 640 x 480 gives 307200 Y bytes plus 153600 chroma bytes, 460800 in all; the whole array
        // starts filled with Y.
        val data = ByteArray(width * height * 3 / 2) { y.toByte() }
        // From the end of the Y plane onward, each even byte is V and the byte after it is U.
        for (i in width * height until data.size step 2) {
            data[i] = v.toByte()
            data[i + 1] = u.toByte()
        }
        return data
    }

    private fun model(): BrandsNNModel {
        // a folder of its own: the start's model sync writes the models folder in the background
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "brands-test").apply { mkdirs() }
        // unzip returns the names it extracted; the first one is taken as the file.
        val modelFile = File(dir, FileUtils.unzip(dir, File("stubs/ml/brands-model.zip"), false)[0])
        val meta = File(dir, FileUtils.unzip(dir, File("stubs/ml/brands-meta.zip"), false)[0]).readText()
        val provider = object : ModelDtoProvider {
            override fun getModel(feature: MLFeatures.MLFeature) =
                if (feature == MLFeatures.MLFeature.BRANDS) MLModelDto(0, modelFile.path, 1, meta, 1) else null
        }
        return BrandsNNModel(RuntimeEnvironment.getApplication(), provider)
    }

    @Test
    fun framesGiveTheDeepLinkOfTheBrandTheyShow() {
        val model = model()
        // A landscape 640 x 480 frame passed with rotation 90; the blue frame below is portrait
        // and passed with rotation 0.
        val red = Uri.parse(model.recognize(frame(640, 480, 88, 101, 222), 640, 480, 90))
        assertEquals("https://example.com/redcola?t=Red%20Cola&d=Soft%20drinks&brand_id=1&action_title=Open%20shop" +
                "&action_type=link&action_target=internal&mlbrand=1", red.toString())
        val blue = Uri.parse(model.recognize(frame(480, 640, 67, 203, 102), 480, 640, 0))
        assertEquals(listOf("example.com", "/bluesport", "Blue Sport", "Спорттовары", "2", "group", "external", "1"),
            listOf(blue.host, blue.path, blue.getQueryParameter("t"), blue.getQueryParameter("d"), blue.getQueryParameter("brand_id"),
                blue.getQueryParameter("action_type"), blue.getQueryParameter("action_target"), blue.getQueryParameter("mlbrand")))
    }

    @Test
    fun frameWithNoBrandAboveTheMinimalScoreGivesNothing() {
        val model = model()
        // A mid-grey frame with neutral chroma.
        assertNull(model.recognize(frame(320, 240, 128, 128, 128), 320, 240, 0))
        // a red label on a fifth of the frame scores 0.2, under minimal_score 3 / 10
        val frame = frame(320, 240, 128, 128, 128)
        // Luma columns 40 to 87, over the full height, take the red frame's Y value.
        for (y in 0 until 240) for (x in 40 until 88) frame[y * 320 + x] = 88.toByte()
        // Each chroma row is 320 bytes of V,U pairs at half height, so chroma rows 0 to 119 and
        // pairs 20 to 43 cover the same 48 x 240 block; V goes at the even offset and U at the odd
        // one, with the red frame's values.
        for (y in 0 until 120) for (x in 20 until 44) { frame[320 * 240 + y * 320 + x * 2] = 222.toByte(); frame[320 * 240 + y * 320 + x * 2 + 1] = 101.toByte() }
        assertNull(model.recognize(frame, 320, 240, 0))
    }
}
