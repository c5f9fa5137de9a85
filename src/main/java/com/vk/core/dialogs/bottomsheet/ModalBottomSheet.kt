/*
 * Collects a sheet's parts into a platform AlertDialog.Builder and shows the dialog either
 * directly or wrapped in a ModalBottomSheet that carries a tag and an event screen. A list goes in
 * as a RecyclerView with a vertical LinearLayoutManager, set as the dialog's view. Only show(tag)
 * applies the show listener and the configurator, and only it hooks up a closing adapter so that a
 * tap dismisses the sheet.
 */
package com.vk.core.dialogs.bottomsheet

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.dialogs.adapter.ModalAdapter
import com.vk.core.util.Dismissable
import com.vk.stat.scheme.SchemeStat

/** How the sheet's content snaps; [expanded] opens it full. */
class ContentSnapStrategy(val expanded: Boolean)

/** A sheet of icon, title, message, a list and two buttons, shown as a dialog; [tag] and [eventScreen] name it. */
class ModalBottomSheet(val dialog: Dialog, val tag: String, val eventScreen: SchemeStat.EventScreen?) : Dismissable {

    override fun dismiss() = dialog.dismiss()

    class Builder(private val context: Context) {
        // Icon, title, message, buttons, view and dismiss listener go straight into this builder;
        // the other settings wait for show(tag).
        private val builder = AlertDialog.Builder(context)
        private var snapStrategy: ContentSnapStrategy? = null
        private var showListener: DialogInterface.OnShowListener? = null
        private var configurator: ((Dialog) -> Unit)? = null
        private var eventScreen: SchemeStat.EventScreen? = null
        private var closingAdapter: ModalAdapter<*>? = null

        fun setIcon(icon: Drawable?) = apply { builder.setIcon(icon) }

        fun setTitle(title: Int) = apply { builder.setTitle(title) }

        fun setMessage(message: Int) = apply { builder.setMessage(message) }

        // Adapts the Kotlin lambda to the platform click listener.
        fun setNegativeButton(text: Int, listener: (DialogInterface, Int) -> Unit) = apply { builder.setNegativeButton(text) { d, i -> listener(d, i) } }

        fun setPositiveButton(text: Int, listener: (DialogInterface, Int) -> Unit) = apply { builder.setPositiveButton(text) { d, i -> listener(d, i) } }

        fun setContentSnapStrategy(strategy: ContentSnapStrategy) = apply { snapStrategy = strategy }

        // Each call makes a fresh RecyclerView as the dialog's view, so a later call replaces an
        // earlier list.
        fun setAdapter(adapter: RecyclerView.Adapter<*>) = apply {
            builder.setView(RecyclerView(context).also {
                it.layoutManager = LinearLayoutManager(context)
                it.adapter = adapter
            })
        }

        /** The list of [adapter]; with [closeOnClick], a tap on an item closes the sheet. */
        fun setAdapter(adapter: ModalAdapter<*>, closeOnClick: Boolean) = apply {
            setAdapter(adapter)
            // Only the last ModalAdapter given with closeOnClick is remembered; its afterClick is
            // set once show(tag) builds the sheet.
            if (closeOnClick) closingAdapter = adapter
        }

        fun setOnShowListener(listener: DialogInterface.OnShowListener) = apply { showListener = listener }

        fun setOnDismissListener(listener: DialogInterface.OnDismissListener) = apply { builder.setOnDismissListener(listener) }

        /** [configurator] dresses the dialog before it shows. */
        fun configure(configurator: (Dialog) -> Unit) = apply { this.configurator = configurator }

        fun setEventScreen(screen: SchemeStat.EventScreen) = apply { eventScreen = screen }

        // Shows the builder's dialog as is: the show listener, configurator, event screen and
        // closing adapter set on this Builder are not applied.
        fun show(): Dialog = builder.show()

        fun show(tag: String): ModalBottomSheet {
            val dialog = builder.create()
            // The listener is set before show so that it fires for this showing; a null listener
            // leaves none.
            dialog.setOnShowListener(showListener)
            // Runs after create and before show, so changes to the dialog's window or views are in
            // place before it appears.
            configurator?.invoke(dialog)
            dialog.show()
            // afterClick is set only once the sheet exists, because the callback dismisses that
            // very sheet.
            return ModalBottomSheet(dialog, tag, eventScreen).also { sheet -> closingAdapter?.afterClick = { sheet.dismiss() } }
        }
    }
}
