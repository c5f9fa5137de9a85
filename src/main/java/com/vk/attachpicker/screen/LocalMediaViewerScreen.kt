/*
 * Full-window viewer over a list of local media entries that pages through them in a loop and
 * toggles each in the shared SelectionContext. createView builds the picture, the check label and
 * the back label. bind then fills the picture and the check for the current position, and each tap
 * changes state and calls bind again. The list must hold at least one entry and position must lie
 * within it, since bind reads entries[position] at once.
 */
package com.vk.attachpicker.screen

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.attachpicker.AttachResulter
import com.vk.attachpicker.SelectionContext
import com.vk.attachpicker.widget.LocalImageView
import com.vk.core.util.Screen
import com.vk.mediastore.system.MediaStoreEntry

/**
 * The viewer: one entry at a time over the whole window; a tap on the picture pages to the next
 * entry, the check toggles the entry in the selection, the back label closes it. The flags and
 * sizes after the callbacks select viewer modes (editing, stories, limits) that this screen lacks.
 */
class LocalMediaViewerScreen(
    private val entries: ArrayList<MediaStoreEntry>,
    private var position: Int,
    private val selection: SelectionContext?,
    private val callbacks: ViewerScreenCallbacks,
    single: Boolean, forStory: Boolean, withCrop: Boolean,
    maxCount: Int, minCount: Int, needTitle: Boolean, fromAttach: Boolean
) : ViewerScreen() {
    private var editorEnabled = true
    private var attachResulter: AttachResulter? = null
    private lateinit var image: LocalImageView
    private lateinit var check: TextView

    fun setEditorEnabled(enabled: Boolean) {
        editorEnabled = enabled
    }

    fun setAttachResulter(resulter: AttachResulter) {
        attachResulter = resulter
    }

    override fun createView(parent: ViewGroup): View {
        val context = parent.context
        image = LocalImageView(context)
        // Paging wraps: with 5 entries, a tap at position 4 goes to 0.
        image.setOnClickListener { position = (position + 1) % entries.size; bind() }
        check = TextView(context).apply {
            setTextColor(Color.WHITE)
            setPadding(Screen.dp(16), Screen.dp(16), Screen.dp(16), Screen.dp(16))
            // Toggling fires the selection's listener, then bind redraws the check with the
            // entry's new order.
            setOnClickListener { selection?.toggle(entries[position]); bind() }
        }
        val back = TextView(context).apply {
            text = "Back"
            setTextColor(Color.WHITE)
            setPadding(Screen.dp(16), Screen.dp(16), Screen.dp(16), Screen.dp(16))
            setOnClickListener { dismiss() }
        }
        // Runs after image and check are assigned, as bind writes both late-initialised fields.
        bind()
        return FrameLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            // Added first so the two labels are drawn on top of it.
            addView(image, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            addView(back, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.START))
            addView(check, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
    }

    private fun bind() {
        val entry = entries[position]
        image.load(entry.uri.toString())
        val order = selection?.indexOf(entry) ?: 0
        // For the third of 5 entries, chosen third, this reads "3 / 5  Selected 3"; without a
        // selection it ends in "Select".
        check.text = "${position + 1} / ${entries.size}  " + if (order > 0) "Selected $order" else "Select"
    }
}
