package base.core.utils.files

import com.vk.core.util.AppContextHolder
import java.io.File
import java.util.zip.ZipInputStream

object FileUtils {

    /** The folder of the on-device ML models, made when absent. */
    @JvmStatic
    fun getModelsDir(): File = getModelsFile().apply { mkdirs() }

    /** The models' folder as a file: it exists once [getModelsDir] has made it. */
    @JvmStatic
    fun getModelsFile(): File = File(AppContextHolder.context.filesDir, "ml_models")

    /** Unpacks the files of [zip] into [dir]; the names of the files unpacked, in the archive's order. */
    @JvmStatic
    fun unzip(dir: File, zip: File, deleteZip: Boolean): List<String> {
        val names = ArrayList<String>()
        ZipInputStream(zip.inputStream().buffered()).use { stream ->
            var entry = stream.nextEntry
            while (entry != null) {
                if (!entry.isDirectory) {
                    val out = File(dir, entry.name)
                    out.parentFile?.mkdirs()
                    out.outputStream().use { stream.copyTo(it) }
                    names.add(entry.name)
                }
                entry = stream.nextEntry
            }
        }
        if (deleteZip) {
            deleteFile(zip)
        }
        return names
    }

    @JvmStatic
    fun deleteFile(file: File): Boolean = file.delete()

    @JvmStatic
    fun readFileAsString(file: File): String = file.readText()
}
