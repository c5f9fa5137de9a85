package device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File

/**
 * Stand-in for the device's media store (the provider behind MediaStore's uris), which Robolectric
 * lacks: keeps the images and videos inserted or found on the storage, one id over all of them, answers
 * a table's or one entry's asked columns and tells the table's watchers of each new entry.
 */
class MediaStoreProvider : ContentProvider() {
    private val tables = HashMap<String, MutableList<ContentValues>>()
    private var lastId = 0L

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = ++lastId
        tables.getOrPut(uri.path!!) { ArrayList() }.add(ContentValues(values).apply { put(MediaStore.MediaColumns._ID, id) })
        context!!.contentResolver.notifyChange(uri, null)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): MatrixCursor {
        val id = uri.lastPathSegment?.toLongOrNull()
        val rows = if (id == null) tables[uri.path].orEmpty()
            else tables[uri.path!!.substringBeforeLast('/')].orEmpty().filter { it.getAsLong(MediaStore.MediaColumns._ID) == id }
        return MatrixCursor(projection).apply { rows.forEach { row -> addRow(projection!!.map { row.get(it) }) } }
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    /** Adds each file under [dirs] as the device's scan does: a video or an image, in the album of its folder. */
    fun scan(vararg dirs: File) {
        for (file in dirs.flatMap { it.walk().filter(File::isFile).sorted().toList() }) {
            val table = if (file.extension in VIDEOS) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            insert(table, ContentValues().apply {
                put(MediaStore.MediaColumns.DATA, file.absolutePath)
                put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                put(MediaStore.MediaColumns.BUCKET_ID, file.parentFile!!.absolutePath.hashCode().toLong())
                put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.parentFile!!.name)
                put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified())
            })
        }
    }

    companion object {
        private val VIDEOS = setOf("webm", "mp4", "3gp", "mkv")

        /** Registers the media store, filled from the files under [dirs]. */
        fun install(vararg dirs: File): MediaStoreProvider =
            Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY).apply { scan(*dirs) }
    }
}
