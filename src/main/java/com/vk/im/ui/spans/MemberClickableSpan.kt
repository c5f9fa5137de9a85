package com.vk.im.ui.spans

import android.text.TextPaint
import android.text.style.ClickableSpan

/** A tappable member name inside a text: it keeps the text's colour and has no underline. */
abstract class MemberClickableSpan : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
