package base.common.util.files

import com.vk.core.util.AppContextHolder
import java.io.File

object FileUtils {
    /** The app's own files folder. */
    @JvmStatic
    fun getRootDir(): File = AppContextHolder.context.filesDir
}
