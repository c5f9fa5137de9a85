/*
 * Builds a plain-text ACTION_SEND intent and opens the system chooser for it. from() creates the
 * builder, the chained setters can be called in any order, and show() uses whatever was set at the
 * moment it runs.
 */
package com.vk.sharing

import android.content.Context
import android.content.Intent

/** Shares an item's link through the system's share sheet. */
class Sharing private constructor(private val context: Context) {
    /**
     * Stays null until setAttachment is called, so the intent then carries a null EXTRA_TEXT.
     */
    private var attachment: String? = null
    private var actions: List<String> = emptyList()
    private var ref: String? = null

    fun setAttachment(attachment: String) = apply { this.attachment = attachment }

    fun setActions(actions: List<String>) = apply { this.actions = actions }

    fun setRef(ref: String?) = apply { this.ref = ref }

    fun show() {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, attachment)
                .putExtra("actions", actions.toTypedArray()).putExtra("ref", ref)
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the context is not an activity,
        // such as the application.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        @JvmStatic
        fun from(context: Context) = Sharing(context)
    }
}
