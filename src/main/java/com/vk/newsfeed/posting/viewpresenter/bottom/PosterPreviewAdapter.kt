/*
 * Feeds a horizontal RecyclerView with poster previews behind fixed leading slots: position 0 is
 * always the placeholder tile, and position 1 is the add button while footerVisible is set. Data
 * items start at headersCount(), so each bound holder maps adapter positions to data positions by
 * subtracting that count. Single selection lives in the adapter as the selected item, its adapter
 * position and a weak reference to its holder. Holders ask the adapter for the selected position
 * when they bind and call select() on click. Toggling the add button shifts the stored selected
 * position so it keeps pointing at the same item.
 */
package com.vk.newsfeed.posting.viewpresenter.bottom

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.vk.attachpicker.base.HeadersCountProvider
import com.vk.attachpicker.base.SingleChoiceSelectionProvider
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ItemClickListener
import com.vk.core.util.Screen
import com.vk.core.util.getColorCompat
import com.vk.core.util.measure.ScaleType
import com.vk.extensions.setVisible
import com.vk.lists.SimpleAdapter
import com.vk.im.ui.views.FrescoImageView
import com.vk.newsfeed.posting.dto.PosterPreviewItem
import com.vtosters.lite.R
import com.vtosters.lite.ui.CircleColorDrawable
import com.vtosters.lite.ui.holder.RecyclerHolder
import java.lang.ref.WeakReference

/**
 * The adapter passes itself to every PosterPreviewHolder as both its selection provider and its
 * headers provider.
 */
class PosterPreviewAdapter(listener: ItemClickListener<in PosterPreviewItem>, private val actionListener: PosterActionListener) : SimpleAdapter<PosterPreviewItem, RecyclerView.ViewHolder>(), SingleChoiceSelectionProvider<PosterPreviewItem, PosterPreviewAdapter.PosterPreviewHolder>, HeadersCountProvider {
    // Whether the extra header (add button) is shown at position 1
    private var footerVisible: Boolean = false
    /**
     * Handed to every PosterPreviewHolder, which reports clicks with data positions rather than
     * adapter positions.
     */
    private val clickListener: ItemClickListener<in PosterPreviewItem>
    /**
     * Compared with equality in select(), so choosing an item equal to the current one does
     * nothing.
     */
    private var selectedItem: PosterPreviewItem? = null
    /**
     * Held weakly so a recycled holder is not kept alive; when it is cleared, select() falls back
     * to notifying positions.
     */
    private var selectedHolder: WeakReference<PosterPreviewHolder?>
    /**
     * Stored in adapter coordinates, headers included; -1 means nothing is selected.
     */
    private var selectedPosition: Int

    /**
     * Receives taps on the two non-data slots: the add button and the placeholder tile.
     */
    interface PosterActionListener {
        fun onAddClick()
        fun onPlaceholderClick()
    }

    /**
     * Shows one poster as a centered circle over a full-height frame, with a selection overlay
     * under it and a placeholder that stands in when there are no images.
     */
    class PosterPreviewHolder(group: ViewGroup, listener: ItemClickListener<in PosterPreviewItem>, private val selectionProvider: SingleChoiceSelectionProvider<PosterPreviewItem, PosterPreviewHolder>, private val headersProvider: HeadersCountProvider) : RecyclerHolder<PosterPreviewItem>(FrameLayout(group.context)), View.OnClickListener {
        private val clickListener: ItemClickListener<in PosterPreviewItem>
        private val container: FrameLayout
        private val defaultImage: Drawable
        private val photoView: FrescoImageView
        private val selectionOverlay: View
        private val circleBackground: CircleColorDrawable
        private val placeholderView: View

        /**
         * Converts to a data index; for example, with the add button shown, headersCount is 2, so
         * adapter position 4 gives data position 2.
         */
        private val dataPosition: Int
            get() = adapterPosition - headersProvider.headersCount()

        override fun onBind(item: PosterPreviewItem?) {
            if (item == null) {
                return
            }
            photoView.setIsCircle(item.isCircle)
            // A poster without images, or a circular one, draws the tinted circle behind the
            // photo. Because the placeholder below uses the same drawable, that color also shows
            // on it.
            if (item.images?.isNotEmpty() != true || item.isCircle) {
                photoView.background = circleBackground
                circleBackground.setColor(item.color)
            } else {
                photoView.background = null
            }
            photoView.setVisible(item.images?.isNotEmpty() ?: false)
            photoView.setRemoteImage(item.images)
            placeholderView.setVisible(item.images.isNullOrEmpty())
            // An id of -2 or a nonzero type swaps the colored circle for the cropped stock picture
            // and uses a generic content description.
            val needSystemBgForPlaceholder = item.id == -2 || item.type != 0
            if (needSystemBgForPlaceholder) {
                placeholderView.background = defaultImage
            } else {
                placeholderView.background = circleBackground
            }
            // Both sides are adapter positions, so a rebind after the add button toggles stays
            // correct only because setFooterVisible shifts selectedPosition.
            val isSelected = selectionProvider.selectedPosition() == adapterPosition
            setSelectedState(isSelected)
            if (needSystemBgForPlaceholder) {
                container.contentDescription = container.context.getString(R.string.poster_pick_image_content_description)
            } else {
                container.contentDescription = item.description
            }
        }

        fun setSelectedState(isSelected: Boolean) {
            selectionOverlay.setVisible(isSelected)
        }

        override fun onClick(v: View) {
            // select() returns false when the item is already selected, so a repeat tap does not
            // reach the listener.
            if (selectionProvider.select(this.item, adapterPosition, this)) {
                item?.let { clickListener.onItemClick(it, dataPosition) }
            }
        }

        companion object {
            /**
             * Read once from the application context when the companion object is first used; the
             * other two holders reuse these sizes.
             */
            val frameWidth = AppContextHolder.context.resources.getDimensionPixelSize(R.dimen.newspost_blur_preview_width)
            val imageSize = AppContextHolder.context.resources.getDimensionPixelSize(R.dimen.newspost_blur_preview_size)

            // Masks the bitmap with a filled circle
            private fun cropToCircle(bitmap: Bitmap): Bitmap {
                val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(output)
                val color = 0xff424242.toInt()
                val paint = Paint()
                val rect = Rect(0, 0, bitmap.width, bitmap.height)
                paint.isAntiAlias = true
                canvas.drawARGB(0, 0, 0, 0)
                paint.color = color
                canvas.drawCircle(
                        bitmap.width / 2f, bitmap.height / 2f,
                        bitmap.width / 2f, paint
                )
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                canvas.drawBitmap(bitmap, rect, rect, paint)
                return output
            }
        }

        /**
         * Runs for every holder, so each one decodes and crops its own copy of the stock picture.
         */
        init {
            circleBackground = CircleColorDrawable(Color.WHITE)
            circleBackground.setStrokeColor(0x1e000000)
            circleBackground.setStrokeWidth(Screen.dp(1))
            val bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.poster_circle)
            defaultImage = BitmapDrawable(getResources(), cropToCircle(bitmap))
            val overlayParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            selectionOverlay = View(group.context)
            selectionOverlay.setBackgroundResource(R.drawable.circle_overlay)
            selectionOverlay.setVisible(false)
            val placeholderParams = FrameLayout.LayoutParams(imageSize, imageSize)
            placeholderParams.gravity = Gravity.CENTER
            placeholderView = View(group.context)
            placeholderView.setBackgroundColor(itemView.context.getColorCompat(R.color.photo_placeholder_bg))
            placeholderView.setVisible(false)
            val imageParams = FrameLayout.LayoutParams(imageSize, imageSize)
            imageParams.gravity = Gravity.CENTER
            photoView = FrescoImageView(group.context)
            photoView.background = circleBackground
            photoView.setIsCircle(true)
            photoView.scaleType = ScaleType.FIT_CENTER
            container = itemView as FrameLayout
            // The FrameLayout stacks children in the order they are added, so the photo sits over
            // the placeholder and both sit over the full-size selection overlay.
            container.addView(selectionOverlay, overlayParams)
            container.addView(placeholderView, placeholderParams)
            container.addView(photoView, imageParams)
            container.setBackgroundResource(R.drawable.bg_hint_dark)
            container.layoutParams = ViewGroup.LayoutParams(frameWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            itemView.setOnClickListener(this)
            container.isFocusable = true
            this.clickListener = listener
        }
    }

    /**
     * Uses equality for the check. It hides the add button first, which shifts the selection and
     * refreshes the list before the new item is appended.
     */
    fun addItemIfAbsent(item: PosterPreviewItem) {
        if (item in dataSet.items()) return
        setFooterVisible(false)
        addItem(item)
    }

    override fun select(item: PosterPreviewItem?, position: Int, holder: PosterPreviewHolder?): Boolean {
        if (item == selectedItem) {
            return false
        }
        val prevPosition = selectedPosition
        selectedItem = item
        selectedPosition = position
        // A held holder recycled to another position leaves the previous one to be redrawn; so does
        // an empty reference, whose null position never equals prevPosition.
        if (selectedHolder.get()?.adapterPosition != prevPosition) notifyItemChanged(prevPosition)
        // The old holder's overlay is cleared directly when it is still held; otherwise its
        // position is redrawn.
        selectedHolder.get()?.setSelectedState(false) ?: notifyItemChanged(prevPosition)
        holder?.setSelectedState(true) ?: notifyItemChanged(position)
        selectedHolder = WeakReference(holder)
        return true
    }

    fun setFooterVisible(visible: Boolean) {
        if (footerVisible == visible) {
            return
        }
        footerVisible = visible
        // Only real selections move; for example, a selection at 3 becomes 4 when the button
        // appears and 3 again when it hides, while -1 stays -1.
        if (selectedPosition > 0) {
            selectedPosition += if (visible) 1 else -1
        }
        notifyDataSetChanged()
    }

    override fun headersCount(): Int {
        return 1 + if (footerVisible) 1 else 0
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + headersCount()
    }

    /**
     * Returns 1 for the placeholder and 2 for the add button; 0 marks a data item.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 1
            1 -> if (footerVisible) 2 else 0
            else -> 0
        }
    }

    override fun selectedPosition(): Int {
        return selectedPosition
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header slots show fixed content, so only data items are bound.
        if (getItemViewType(position) != 0) {
            return
        }
        (holder as? PosterPreviewHolder)?.let {
            it.bind(itemAt(position - headersCount()))
            // The first data holder is remembered when no holder is held, so a later select()
            // clears its overlay directly.
            if (position == headersCount() && selectedHolder.get() == null) selectedHolder = WeakReference(it)
        }
    }

    /**
     * The second parameter receives the view type from getItemViewType, not a position.
     */
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> PlaceholderHolder(group, actionListener)
            2 -> AddButtonHolder(group, actionListener)
            else -> PosterPreviewHolder(group, clickListener, this, this)
        }
    }

    /**
     * Always occupies position 0; its circular picture button forwards taps to onPlaceholderClick,
     * and it binds no data.
     */
    private class PlaceholderHolder(group: ViewGroup, private val listener: PosterActionListener) : RecyclerHolder<PosterPreviewItem>(FrameLayout(group.context)), View.OnClickListener {
        private val imageView: ImageView

        override fun onClick(v: View) {
            listener.onPlaceholderClick()
        }

        override fun onBind(item: PosterPreviewItem?) {
            // nothing to do
        }

        init {
            val container = itemView as FrameLayout
            val size = container.resources.getDimensionPixelSize(R.dimen.newspost_blur_preview_size)
            imageView =
                ImageView(group.context).apply {
                    setBackgroundResource(R.drawable.circle_button)
                    layoutParams = ViewGroup.LayoutParams(size, size)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setImageResource(R.drawable.circle_button_picture_add)
                    // The click listener is attached to the inner button, not the frame, so only
                    // taps on the circle count.
                    setOnClickListener(this@PlaceholderHolder)
                    contentDescription = getString(R.string.add_photo)
                }
            val imageParams = FrameLayout.LayoutParams(PosterPreviewHolder.imageSize, PosterPreviewHolder.imageSize)
            imageParams.gravity = Gravity.CENTER
            container.addView(imageView, imageParams)
            container.layoutParams = ViewGroup.LayoutParams(PosterPreviewHolder.frameWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * The item view is itself the ImageView, sized to the same frame width as the poster tiles.
     */
    private class AddButtonHolder(group: ViewGroup, private val listener: PosterActionListener) : RecyclerHolder<PosterPreviewItem>(ImageView(group.context)), View.OnClickListener {
        private val icon: ImageView
        override fun onClick(v: View) {
            listener.onAddClick()
        }

        override fun onBind(item: PosterPreviewItem?) {
            // nothing to do
        }

        init {
            icon = itemView as ImageView
            icon.layoutParams = ViewGroup.LayoutParams(PosterPreviewHolder.frameWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            icon.scaleType = ImageView.ScaleType.CENTER
            icon.setBackgroundResource(R.drawable.bg_hint_dark)
            icon.setImageResource(R.drawable.ic_add_24)
            icon.setOnClickListener(this)
            icon.contentDescription = getString(R.string.add)
        }
    }

    init {
        clickListener = listener
        // The adapter starts with no selection and no held holder, so the first select() always
        // runs a full rebind.
        selectedPosition = -1
        selectedHolder = WeakReference(null)
    }
}
