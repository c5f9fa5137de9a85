package com.vtosters.lite

import android.text.style.ClickableSpan
import android.view.View

/** The "show more" at the end of a shortened text; a tap goes to the click listener. */
class ExpandTextSpan : ClickableSpan() {
    private var listener: View.OnClickListener? = null

    fun setClickListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    override fun onClick(widget: View) {
        listener?.onClick(widget)
    }
}
