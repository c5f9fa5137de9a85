package com.vk.im.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** A round button over a list with an arrow and, when there is one, a counter (unread messages or mentions). */
class ScrollToBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var arrow: String = text?.toString().orEmpty()

    init {
        gravity = Gravity.CENTER
    }

    fun setCounter(count: Int) {
        text = if (count > 0) "$arrow $count" else arrow
    }
}
