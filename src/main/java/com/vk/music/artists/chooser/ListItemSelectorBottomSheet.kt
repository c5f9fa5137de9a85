/*
 * Shows items in a bottom sheet dialog, leaving the list adapter to subclasses. On each show,
 * Builder makes a fresh sheet from its factory and sets the items and the selection callback
 * before handing the fragment to the activity's fragment manager. onCreateDialog then fills the
 * adapter from itemsList.
 */
package com.vk.music.artists.chooser

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.vk.music.view.adapter.ItemAdapter

/** A bottom sheet listing [itemsList]; a tap on a row gives the item to [itemClickedFunc]. */
abstract class ListItemSelectorBottomSheet<T> : BottomSheetDialogFragment() {
    /**
     * These are plain properties set from code, not from fragment arguments. A null itemsList
     * gives an empty list in onCreateDialog.
     */
    var itemsList: List<T>? = null
    var itemClickedFunc: ((T) -> Unit)? = null

    abstract fun createAdapter(viewType: Int): ItemAdapter<T>

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setContentView(RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            // The items are read once here, so changing itemsList after the dialog is built does
            // not change the rows.
            adapter = createAdapter(0).also { it.setItems(itemsList.orEmpty()) }
        })
        return dialog
    }

    /** Shows a sheet that [factory] makes, under [tag]. */
    class Builder<T>(private val tag: String, private val factory: () -> ListItemSelectorBottomSheet<T>) {
        private var items: List<T> = emptyList()
        private var onSelected: ((T) -> Unit)? = null

        fun setItems(items: ArrayList<T>) = apply { this.items = items }

        fun setOnSelected(onSelected: (T) -> Unit) = apply { this.onSelected = onSelected }

        fun show(activity: AppCompatActivity) {
            factory().also {
                it.itemsList = items
                it.itemClickedFunc = onSelected
            }.show(activity.supportFragmentManager, tag)
        }
    }

    companion object
}
