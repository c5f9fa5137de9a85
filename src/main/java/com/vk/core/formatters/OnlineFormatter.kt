package com.vk.core.formatters

import android.content.Context
import com.vtosters.lite.R

/** The online state as text: "online", or nothing while offline. */
class OnlineFormatter(private val context: Context) {

    fun format(online: Boolean, sb: StringBuffer) {
        if (online) sb.append(context.getString(R.string.vkim_online))
    }
}
