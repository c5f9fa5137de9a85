/*
 * Calls that the gallery attach view makes into its presenter: lifecycle steps, permission
 * results, and the album, folder, send and counter actions. Through the two adapter listener
 * interfaces it extends, it also takes entry taps, long taps and camera taps.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.content.Intent
import android.os.Bundle
import com.vk.attachpicker.SelectionContext
import com.vk.mediastore.system.AlbumEntry

/** The presenter of the gallery attach screen. */
interface PostingAttachGalleryContract : AttachGalleryAdapter.ClickListener, AttachGalleryAdapter.CameraListener {
    fun onPermissionsGranted(requestCode: Int, perms: List<String>)
    fun onPermissionsDenied(requestCode: Int, perms: List<String>)
    fun getSelectionContext(): SelectionContext
    fun onSelectFolderClick()
    fun onSendClick()
    fun onCounterClick()
    fun start(args: Bundle?)
    fun onResume()
    fun onStop()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    fun onAlbumSelected(album: AlbumEntry, position: Int)
}
