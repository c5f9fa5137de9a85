/*
 * Operations the gallery presenter uses to drive its screen. They show entries, albums, counters
 * and panels, switch the loading and placeholder states, and open the album picker, viewer or
 * camera, or finish the screen with a result intent.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.content.Intent
import android.widget.FrameLayout
import com.vk.mediastore.system.AlbumEntry
import com.vk.mediastore.system.MediaStoreEntry

/** The gallery attach screen, as its presenter drives it. */
interface PostingAttachGalleryView {
    fun getContainerView(): FrameLayout
    fun setAlbums(albums: List<AlbumEntry>?)
    fun setSelectedCount(count: Int)
    fun selectAlbum(albumNum: Int)
    fun setContainerVisible(visible: Boolean)
    fun runDelayed(action: () -> Unit, delay: Long)
    /**
     * hasCameraAbility tells the view whether a camera cell may be offered next to the entries.
     */
    fun showEntries(entries: List<MediaStoreEntry>?, hasCameraAbility: Boolean)
    fun setBottomPanelVisible(visible: Boolean)
    fun setLoadingVisible(show: Boolean)
    fun openAlbumPicker()
    fun openViewer(startPosition: Int)
    fun finishWithResult(intent: Intent)
    fun refreshItems()
    fun setListVisible(isVisible: Boolean)
    fun updateItemVisibility(visibleIndex: Int, invisibleIndex: Int)
    fun setAlbumsVisible(isVisible: Boolean)
    fun showToast(message: String)
    fun setPlaceholderVisible(show: Boolean)
    fun openCamera(image: Boolean)
}
