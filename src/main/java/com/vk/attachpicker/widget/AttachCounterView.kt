/*
 * Shows a count as plain decimal text: setCount(3) displays "3", with no cap or formatting.
 */
package com.vk.attachpicker.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** The number of chosen attachments. */
class AttachCounterView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun setCount(count: Int) {
        text = count.toString()
    }
}
