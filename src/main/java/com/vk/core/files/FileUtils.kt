package com.vk.core.files

import android.net.Uri
import android.os.Environment
import com.vk.core.util.AppContextHolder
import java.io.File
import java.util.zip.ZipInputStream

/** The app's files and cache folders, on internal storage or, where mounted, on external storage. */
object FileUtils {
    const val INTERNAL = 0
    const val EXTERNAL = 1

    @JvmStatic
    fun hasExternalStorage(): Boolean =
        Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED && AppContextHolder.context.externalCacheDir != null

    private fun cacheRoot(storage: Int): File {
        val context = AppContextHolder.context
        return (if (storage == EXTERNAL) context.externalCacheDir else null) ?: context.cacheDir
    }

    @JvmStatic
    fun getAutoplayGifCacheDir(storage: Int) = File(cacheRoot(storage), "autoplay_gif_cache")

    @JvmStatic
    fun getGifCacheDir() = File(cacheRoot(if (hasExternalStorage()) EXTERNAL else INTERNAL), "gif_cache")

    @JvmStatic
    fun getSmallCacheDir() = File(cacheRoot(INTERNAL), "small_cache")

    /** The app's own files folder. */
    @JvmStatic
    fun getRootDir(): File = AppContextHolder.context.filesDir

    @JvmStatic
    fun getUri(file: File): Uri = Uri.fromFile(file)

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
