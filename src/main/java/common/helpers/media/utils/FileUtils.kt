package common.helpers.media.utils

import android.net.Uri
import java.io.File

object FileUtils {
    @JvmStatic
    fun getUri(file: File): Uri = Uri.fromFile(file)
}
