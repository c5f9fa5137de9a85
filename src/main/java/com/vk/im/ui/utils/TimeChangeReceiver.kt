/*
 * Registers itself with the given context for date, time and time-zone change broadcasts and
 * passes each one on to onChange. register and unregister must be paired on the same context;
 * calling unregister without register throws.
 */
package com.vk.im.ui.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** Calls [onChange] when the date, time or time zone of the device changes. */
class TimeChangeReceiver(private val context: Context, private val onChange: () -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) = onChange()

    fun register() {
        context.registerReceiver(this, IntentFilter().apply {
            addAction(Intent.ACTION_DATE_CHANGED)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        })
    }

    fun unregister() = context.unregisterReceiver(this)
}
