package common.helpers.media.utils

import com.vk.core.util.AppContextHolder
import java.io.File

object CameraUtils {
    const val REQUEST_PHOTO = 12
    const val REQUEST_VIDEO = 13

    /** A new file for a capture and the request code to start the camera with. */
    @JvmStatic
    fun createCaptureFile(video: Boolean): Pair<Int?, File> {
        val dir = File(AppContextHolder.context.cacheDir, "camera").apply { mkdirs() }
        val file = File(dir, "capture_${System.currentTimeMillis()}" + if (video) ".mp4" else ".jpg")
        return Pair(if (video) REQUEST_VIDEO else REQUEST_PHOTO, file)
    }
}
