/*
 * Spinner adapter over the album list: each album is shown as a padded TextView holding the
 * album's toString text, and a TextView passed in as convertView is reused.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.mediastore.system.AlbumEntry

/** The albums of the spinner: name and number of entries. */
class AttachGalleryAlbumsAdapter : BaseAdapter() {
    private var albums: List<AlbumEntry> = emptyList()

    fun setAlbums(albums: List<AlbumEntry>?) {
        // Null is stored as an empty list, so getCount returns 0.
        this.albums = albums ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getCount() = albums.size

    override fun getItem(position: Int): Any = albums[position]

    /**
     * The bucket id serves as the item id; the presenter's All album uses 0.
     */
    override fun getItemId(position: Int) = albums[position].bucketId

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView as? TextView ?: TextView(parent.context).apply { setPadding(Screen.dp(8), Screen.dp(8), Screen.dp(8), Screen.dp(8)) }
        view.text = albums[position].toString()
        return view
    }
}
