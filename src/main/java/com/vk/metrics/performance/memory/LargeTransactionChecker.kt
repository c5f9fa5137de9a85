/*
 * Measures each activity's saved state and reports to the listener any state over 512 KB. The
 * constructor registers the checker for the application's activity callbacks, so every activity
 * saved after that point is checked. The size comes from writing the bundle into a scratch Parcel.
 */
package com.vk.metrics.performance.memory

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import b.h.n.ActivityLifecycleListenerAdapter

/**
 * Reports an activity whose saved state comes near the binder's 1 MB transaction buffer, where
 * saving it fails with TransactionTooLargeException.
 */
class LargeTransactionChecker(private val listener: LargeTransactionListener, context: Context) : ActivityLifecycleListenerAdapter() {

    interface LargeTransactionListener {
        fun onLargeTransaction(throwable: Throwable)
    }

    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        val parcel = Parcel.obtain()
        val size = try {
            parcel.writeBundle(outState)
            parcel.dataSize()
        } finally {
            parcel.recycle()
        }
        if (size > LIMIT_BYTES) {
            // The exception is only handed to the listener, never thrown. For example, a 600 KB
            // state is 614,400 bytes, which is over 524,288, so it is reported.
            listener.onLargeTransaction(IllegalStateException("${activity.javaClass.name} saved a state of $size bytes"))
        }
    }

    private companion object {
        const val LIMIT_BYTES = 512 * 1024
    }
}
