/*
 * Turns the platform's activity and component callbacks into app-level foreground, background and
 * lifecycle notifications for registered listeners. registerCallbacks must run once with the
 * Application before any counting happens. After that, the two nested callback classes update the
 * object's shared counters and weak last-activity reference, then fan each event out to the
 * listener list. Backgrounding is decided late: a pause posts a check one second ahead on the main
 * looper, so moving between activities does not report it. Foregrounding is reported only on a
 * resume that follows a background state.
 */
package b.h.n

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object AppLifecycleDispatcher {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds created minus destroyed activities, and reaching zero triggers onAllActivitiesStopped.
     */
    private var activityCount = 0
    /**
     * Holds resumed minus paused activities, and any value above zero means the app is in the
     * foreground.
     */
    private var resumedCount = 0
    /**
     * The reference is weak so that keeping the most recently created or resumed activity does not
     * keep it alive.
     */
    var lastActivity = WeakReference<Activity>(null)
        private set
    @Volatile var isForeground = false
        private set
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun registerCallbacks(application: Application) {
        application.registerComponentCallbacks(AppComponentCallbacks())
        application.registerActivityLifecycleCallbacks(ActivityCallbacks())
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
        // A late listener is told at once if the app is already in the foreground and that
        // activity is still reachable.
        if (isForeground && lastActivity.get() != null) listener.onForegrounded(lastActivity.get()!!)
    }

    class ActivityCallbacks : ActivityLifecycleListenerAdapter() {

        object PauseCheckRunnable : Runnable {
            override fun run() {
                isForeground = resumedCount > 0
                if (!isForeground) {
                    listeners.forEach { listener ->
                        listener.onBackgrounded()
                    }
                }
            }
        }

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            activityCount++
            lastActivity = WeakReference(activity)
            listeners.forEach { listener ->
                listener.onActivityCreated(activity)
            }
        }

        override fun onActivityPaused(activity: Activity?) {
            resumedCount--
            mainHandler.postDelayed(PauseCheckRunnable, 1000)
        }

        override fun onActivityResumed(activity: Activity) {
            val wasForeground = isForeground
            resumedCount++
            isForeground = resumedCount > 0
            lastActivity = WeakReference(activity)
            if (!wasForeground) {
                listeners.forEach { listener ->
                    listener.onForegrounded(activity)
                }
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Listeners see the destroyed activity before the count drops.
            listeners.forEach { listener ->
                listener.onActivityDestroyed(activity)
            }
            activityCount--
            if (activityCount == 0)
                listeners.forEach { listener ->
                    listener.onAllActivitiesStopped()
                }
        }

    }

    class AppComponentCallbacks : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            listeners.forEach { listener ->
                listener.onConfigurationChanged(newConfig)
            }
        }

        override fun onLowMemory() {
            listeners.forEach { listener ->
                listener.onLowMemory()
            }
        }

    }

    abstract class Listener {
        open fun onBackgrounded() {}
        open fun onForegrounded(activity: Activity) {}
        open fun onAllActivitiesStopped() {}
        open fun onActivityCreated(activity: Activity) {}
        open fun onActivityDestroyed(activity: Activity) {}
        open fun onConfigurationChanged(newConfig: Configuration) {}
        open fun onLowMemory() {}
    }

}
