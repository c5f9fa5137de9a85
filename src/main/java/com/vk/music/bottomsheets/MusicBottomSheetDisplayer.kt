/*
 * Builds and shows a BottomSheetDialog whose content stacks one RecyclerView per adapter, in list
 * order, inside a vertical LinearLayout. The dialog is kept so that dismiss can close it. Its
 * dismiss listener runs onDismiss however the sheet is closed.
 */
package com.vk.music.bottomsheets

import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet that lists the rows of [adapters] one after another; [onDismiss] when it closes. */
class MusicBottomSheetDisplayer(private val adapters: List<RecyclerView.Adapter<*>>, private val onDismiss: () -> Unit) {
    var dialog: BottomSheetDialog? = null
        private set

    fun show(activity: AppCompatActivity, tag: String) {
        val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        content.tag = tag
        adapters.forEach {
            content.addView(RecyclerView(activity).apply {
                layoutManager = LinearLayoutManager(activity)
                adapter = it
            })
        }
        // dialog is assigned only after show() has returned. onDismiss, which may read it, runs
        // later when the sheet closes.
        dialog = BottomSheetDialog(activity).apply {
            setContentView(content)
            setOnDismissListener { onDismiss() }
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
