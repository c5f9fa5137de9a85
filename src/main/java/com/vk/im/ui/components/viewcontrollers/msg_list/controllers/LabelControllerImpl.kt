/*
 * Sets and shows the text of the sticky date view, which is looked up once from the given root;
 * hide uses GONE, so the hidden label takes no space.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.controllers

import android.view.View
import android.widget.TextView
import com.vk.im.ui.R

/** The sticky date label over the list. */
class LabelControllerImpl(view: View) {
    private val label: TextView = view.findViewById(R.id.msg_list_sticky_date)

    fun show(text: CharSequence) {
        label.text = text
        label.visibility = View.VISIBLE
    }

    fun hide() {
        label.visibility = View.GONE
    }
}
