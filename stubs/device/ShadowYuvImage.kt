package device

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.YuvImage
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.OutputStream

/**
 * Stand-in for the device's NV21-to-JPEG codec behind YuvImage.compressToJpeg, which Robolectric
 * lacks: converts the rect's pixels (BT.601) and writes them through Bitmap's JPEG encoder.
 */
@Implements(YuvImage::class)
class ShadowYuvImage {

    @RealObject
    lateinit var image: YuvImage

    /**
     * Unlike Android, this reads any image as NV21, ignoring its format and strides, and skips the
     * check that throws when the rect leaves the image.
     */
    @Implementation
    fun compressToJpeg(rect: Rect, quality: Int, stream: OutputStream): Boolean {
        val data = image.yuvData
        val width = image.width
        val pixels = IntArray(rect.width() * rect.height())
        for (y in rect.top until rect.bottom) {
            for (x in rect.left until rect.right) {
                val luma = data[y * width + x].toInt() and 0xFF
                val chroma = width * image.height + (y / 2) * width + (x / 2) * 2
                val v = (data[chroma].toInt() and 0xFF) - 128
                val u = (data[chroma + 1].toInt() and 0xFF) - 128
                val r = (luma + 1.402 * v).toInt().coerceIn(0, 255)
                val g = (luma - 0.344 * u - 0.714 * v).toInt().coerceIn(0, 255)
                val b = (luma + 1.772 * u).toInt().coerceIn(0, 255)
                pixels[(y - rect.top) * rect.width() + x - rect.left] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        return Bitmap.createBitmap(pixels, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }
}
