/*
 * Drives the gallery attach screen through its view. start checks the storage permission and
 * either loads at once or asks for it; a grant for RC_STORAGE leads to the same load. load merges
 * image and video rows from the media store, sorts them by date taken, newest first, builds an All
 * album followed by one album per bucket, and shows the first album. Taps toggle entries in the
 * shared selection, whose change callback updates the counter, bottom panel and cells. Send puts
 * the chosen uris under result_files and finishes.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.vk.attachpicker.SelectionContext
import com.vk.mediastore.system.AlbumEntry
import com.vk.mediastore.system.MediaStoreEntry
import pub.devrel.easypermissions.EasyPermissions

/**
 * The gallery's logic: with the storage permission it reads the device's photos and videos from
 * the media store, newest first, groups them into albums (all entries first), shows the chosen
 * album and keeps the chosen entries; send hands their uris back as "result_files".
 */
class PostingAttachGalleryPresenter(private val view: PostingAttachGalleryView) : PostingAttachGalleryContract {
    /**
     * The selection is given onSelectionChanged as its callback, so the counter and the panel
     * follow each toggle.
     */
    private val selection = SelectionContext { onSelectionChanged() }
    private var albums: List<AlbumEntry> = emptyList()
    private var album: AlbumEntry? = null
    private var loaded = false

    /**
     * The context is read through the view each time it is used, so it needs the view's container
     * to exist.
     */
    private val context: Context get() = view.getContainerView().context

    override fun getSelectionContext() = selection

    override fun start(args: Bundle?) {
        if (EasyPermissions.hasPermissions(context, PERMISSION)) {
            load()
        } else {
            view.setPlaceholderVisible(true)
            // The placeholder stays visible while the request is open. The answer comes back
            // through onRequestPermissionsResult, which hands it to EasyPermissions with the view
            // as receiver.
            EasyPermissions.requestPermissions(view as Fragment, "Access to your photos", RC_STORAGE, PERMISSION)
        }
    }

    override fun onResume() {}

    override fun onStop() {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, view)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == RC_STORAGE) load()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        view.showToast("No access to your photos")
    }

    private fun load() {
        view.setLoadingVisible(true)
        val all = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false) + query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true)
        val entries = all.sortedByDescending { it.dateTaken }
        // Album names come from bucketNames, which query fills, and a bucket with a null name gets
        // an empty name. groupBy keeps the sorted order, so every album lists its newest entries
        // first.
        albums = listOf(AlbumEntry(0, "All", entries)) + entries.groupBy { it.bucketId }.map { (bucket, list) -> AlbumEntry(bucket, bucketNames[bucket] ?: "", list) }
        loaded = true
        view.setLoadingVisible(false)
        view.setAlbums(albums)
        // With no media at all, groupBy yields nothing and only All remains, so the album spinner
        // is hidden. A single bucket gives two albums, and the spinner is shown.
        view.setAlbumsVisible(albums.size > 1)
        view.selectAlbum(0)
        show(albums[0])
    }

    private val bucketNames = HashMap<Long, String>()

    private fun query(uri: Uri, video: Boolean): List<MediaStoreEntry> {
        // Columns are read by index, so this order makes 0 the id, 1 the bucket, 2 the bucket's
        // name and 3 the date taken.
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_TAKEN)
        val result = ArrayList<MediaStoreEntry>()
        // A null cursor leaves the list empty, and use closes the cursor even if reading throws.
        context.contentResolver.query(uri, columns, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                val id = c.getLong(0)
                // Each entry's uri is the collection uri with the row id appended; an image row
                // with id 57 gets the images uri followed by /57.
                result.add(MediaStoreEntry(id, ContentUris.withAppendedId(uri, id), c.getLong(1), c.getLong(3), video))
                bucketNames[c.getLong(1)] = c.getString(2) ?: ""
            }
        }
        return result
    }

    private fun show(album: AlbumEntry) {
        this.album = album
        view.setPlaceholderVisible(album.entries.isEmpty())
        view.setListVisible(album.entries.isNotEmpty())
        // The camera cell is offered only when the device reports some camera.
        view.showEntries(album.entries, context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
    }

    override fun onAlbumSelected(album: AlbumEntry, position: Int) {
        // The call is ignored before the first load finishes and when the album already shown is
        // picked again, so the list is not reset.
        if (loaded && album != this.album) show(album)
    }

    override fun onEntryClick(entry: MediaStoreEntry) {
        selection.toggle(entry)
    }

    override fun onEntryLongClick(position: Int) {
        view.openViewer(position)
    }

    override fun onCameraClick() {
        view.openCamera(true)
    }

    private fun onSelectionChanged() {
        view.setSelectedCount(selection.count())
        view.setBottomPanelVisible(selection.count() > 0)
        view.refreshItems()
    }

    override fun onSelectFolderClick() {
        view.openAlbumPicker()
    }

    override fun onSendClick() {
        // Nothing is sent while the selection is empty.
        if (selection.count() == 0) return
        val uris = ArrayList<Uri>(selection.entries().map { it.uri })
        view.finishWithResult(Intent().putParcelableArrayListExtra(RESULT_FILES, uris))
    }

    override fun onCounterClick() {
        onSendClick()
    }

    /** A photo from the camera or a picture from the album picker is handed back as it came. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results and results without data are dropped, and the screen stays open.
        if (resultCode == Activity.RESULT_OK && data != null) view.finishWithResult(data)
    }

    companion object {
        const val RESULT_FILES = "result_files"
        private const val RC_STORAGE = 1
        private const val PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE
    }
}
