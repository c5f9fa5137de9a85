package com.vk.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.vtosters.lite.R

/** The stub shown in place of a restricted video's preview. */
class VideoRestrictionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    fun bind() {
        setText(R.string.video_restricted)
    }
}
