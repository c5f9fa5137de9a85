package com.vk.core.dialogs.bottomsheet

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** How the sheet's content snaps; [expanded] opens it full. */
class ContentSnapStrategy1(val expanded: Boolean)

/** A sheet of icon, title, message, a list and two buttons, shown as a dialog. */
class ModalBottomSheet {

    class Builder(private val context: Context) {
        private val builder = AlertDialog.Builder(context)
        private var snapStrategy: ContentSnapStrategy1? = null

        fun setIcon(icon: Drawable?) = apply { builder.setIcon(icon) }

        fun setTitle(title: Int) = apply { builder.setTitle(title) }

        fun setMessage(message: Int) = apply { builder.setMessage(message) }

        fun setNegativeButton(text: Int, listener: (DialogInterface, Int) -> Unit) = apply { builder.setNegativeButton(text) { d, i -> listener(d, i) } }

        fun setPositiveButton(text: Int, listener: (DialogInterface, Int) -> Unit) = apply { builder.setPositiveButton(text) { d, i -> listener(d, i) } }

        fun setContentSnapStrategy(strategy: ContentSnapStrategy1) = apply { snapStrategy = strategy }

        fun setAdapter(adapter: RecyclerView.Adapter<*>) = apply {
            builder.setView(RecyclerView(context).also {
                it.layoutManager = LinearLayoutManager(context)
                it.adapter = adapter
            })
        }

        fun show(): Dialog = builder.show()
    }
}
