/*
 * Callers install the fragment, add listeners, then start through startActivityForResult with an
 * id; the request code keeps that id until onActivityResult routes the result to every listener
 * carrying it.
 */
package com.vk.core.widget

import android.app.Activity
import android.app.Fragment
import android.content.Intent

/**
 * A headless fragment on an activity that starts activities for a result and hands each result
 * to the listener whose id started it.
 */
@Suppress("DEPRECATION")
class LifecycleHandler : Fragment() {

    /** Receives the result of a start made under its id. */
    interface LifecycleListener {
        fun getId(): String
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    }

    private val listeners = ArrayList<LifecycleListener>()
    /**
     * Maps each request code to the id that started it; a second start under the same code
     * replaces the first id.
     */
    private val pending = HashMap<Int, String>()

    fun addListener(listener: LifecycleListener) {
        // Re-adding an equal listener is ignored.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun startActivityForResult(id: String, intent: Intent, requestCode: Int) {
        pending[requestCode] = id
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Codes not started through this class, or already answered, are dropped here.
        val id = pending.remove(requestCode) ?: return
        listeners.filter { it.getId() == id }.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    companion object {
        private const val TAG = "LifecycleHandler"

        @JvmStatic
        fun install(activity: Activity): LifecycleHandler {
            val handler = LifecycleHandler()
            activity.fragmentManager.beginTransaction().add(handler, TAG).commitAllowingStateLoss()
            // Runs the add now, so the fragment is attached before the caller starts anything.
            activity.fragmentManager.executePendingTransactions()
            return handler
        }

        @JvmStatic
        fun uninstall(activity: Activity, handler: LifecycleHandler) {
            if (!activity.isDestroyed) activity.fragmentManager.beginTransaction().remove(handler).commitAllowingStateLoss()
        }
    }
}
