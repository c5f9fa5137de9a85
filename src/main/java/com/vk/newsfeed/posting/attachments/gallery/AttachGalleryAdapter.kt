/*
 * Grid adapter for the gallery attach screen. While the camera is enabled, position 0 is a camera
 * tile and the media entries follow, shifted by one. Each cell is made square, with a side of the
 * parent's width divided by the column count. Entry cells are bound with the entry's index in the
 * shared selection and report taps and long taps to the click listener.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.vk.attachpicker.SelectionContext
import com.vk.attachpicker.widget.MediaStoreItemSmallView
import com.vk.mediastore.system.MediaStoreEntry
import com.vtosters.lite.R

/**
 * The gallery grid: the camera cell first while the camera is on, then one square cell per entry.
 * A tap on a cell chooses or drops its entry, a long tap opens the viewer at it.
 */
class AttachGalleryAdapter(
    private val selection: SelectionContext,
    private val clickListener: ClickListener,
    private val columnCount: Int,
    private val cameraListener: CameraListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var entries: ArrayList<MediaStoreEntry>? = null
    private var cameraEnabled = false

    interface ClickListener {
        fun onEntryClick(entry: MediaStoreEntry)
        fun onEntryLongClick(position: Int)
    }

    interface CameraListener {
        fun onCameraClick()
    }

    fun setCameraEnabled(enabled: Boolean) {
        cameraEnabled = enabled
    }

    fun setItems(items: List<MediaStoreEntry>?) {
        // The list is copied, so later changes to the caller's list do not shift positions. Null
        // leaves only the camera cell, if it is shown.
        entries = items?.let { ArrayList(it) }
        notifyDataSetChanged()
    }

    fun getHeaderCount() = if (cameraEnabled) 1 else 0

    fun isFirstItemFullSpan() = cameraEnabled

    fun getEntry(index: Int): MediaStoreEntry? = entries?.getOrNull(index)

    fun getEntries(): ArrayList<MediaStoreEntry>? = entries

    /**
     * With the camera on and 10 entries this gives 11, and entry i sits at position i + 1.
     */
    override fun getItemCount() = getHeaderCount() + (entries?.size ?: 0)

    override fun getItemViewType(position: Int) = if (position < getHeaderCount()) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // measuredWidth is 0 before the parent is measured, so the height falls back to
        // WRAP_CONTENT below. With a width of 1080 px and 3 columns, each cell is 360 px tall.
        val size = parent.measuredWidth / columnCount
        val view: View = if (viewType == 1) {
            ImageView(parent.context).apply {
                setImageResource(R.drawable.circle_button_picture_add)
                scaleType = ImageView.ScaleType.CENTER
                contentDescription = parent.context.getString(R.string.attach_gallery_camera)
                setOnClickListener { cameraListener.onCameraClick() }
            }
        } else {
            MediaStoreItemSmallView(parent.context)
        }
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, if (size > 0) size else ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The camera tile is a plain ImageView whose click handler was set at creation, so binding
        // returns here before the entries are read.
        val cell = holder.itemView as? MediaStoreItemSmallView ?: return
        val entry = entries!![position - getHeaderCount()]
        cell.bind(entry, selection.indexOf(entry))
        cell.setOnClickListener { clickListener.onEntryClick(entry) }
        // The position passed on is the adapter position, which counts the camera cell when it is
        // shown. Returning true consumes the long tap.
        cell.setOnLongClickListener { clickListener.onEntryLongClick(holder.adapterPosition); true }
    }
}
