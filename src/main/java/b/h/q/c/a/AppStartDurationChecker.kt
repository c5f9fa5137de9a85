package b.h.q.c.a

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.vk.log.L
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.Tracker
import com.vk.metrics.eventtracking.VkTracker
import com.vk.metrics.reporters.PerformanceReporter
import b.h.n.AppLifecycleDispatcher
import java.util.concurrent.TimeUnit

class AppStartDurationChecker {
    private val tracker: Tracker = VkTracker

    private var coldStartBeginTime: Long = 0
    private var lastStartTime: Long = 0
    private var coldStartPending = true
    private var warmStartPending = false

    private fun elapsedSince(since: Long): Long {
        // Use uptime so amount of time slept doesn't affect the result
        return SystemClock.uptimeMillis() - since
    }

    private fun scheduleStartMeasurement(activity: Activity) {
        // The idle handler runs on the main thread once its message queue has nothing left
        // to process, which is taken as the moment the app became usable.
        Looper.myQueue()
            .addIdleHandler {
                PerformanceReporter.profiler.stop()

                if (coldStartPending) {
                    // This is the first time we changed to foreground since process start.
                    coldStartPending = false
                    PerformanceReporter.storage.onColdStartMeasured()
                    reportColdStart(activity.componentName.shortClassName)
                }

                if (warmStartPending) {
                    // Returning to foreground after having been in the background.
                    warmStartPending = false
                    reportWarmStart(activity.componentName.shortClassName)
                }

                // Returning false removes the handler after this run
                false
            }
    }

    private fun reportColdStart(activityName: String) {
        val duration = elapsedSince(coldStartBeginTime)
        L.debug("performance: measured cold start on $activityName is $duration (ms)")
        val builder = Event.newBuilder()
        builder.setName("PERF.APP.COLD_START")
        builder.setLogType(Event.LogType.ONCE_PER_SESSION)
        builder.addParam("activityName", activityName)
        builder.addParam("duration", duration)
        tracker.track(builder.build())
    }

    private fun reportWarmStart(activityName: String) {
        val duration = elapsedSince(lastStartTime)
        L.debug("performance: measured warm start on $activityName is $duration (ms)")
        val builder = Event.newBuilder()
        builder.setName("PERF.APP.WARM_START")
        builder.addParam("activityName", activityName)
        builder.addParam("duration", duration)
        tracker.track(builder.build())
    }

    fun observeAppLifecycle() {
        PerformanceReporter.profiler.start()

        AppLifecycleDispatcher.addListener(object : AppLifecycleDispatcher.Listener() {
            override fun onActivityCreated(activity: Activity) {
                lastStartTime = SystemClock.uptimeMillis()
            }

            override fun onAllActivitiesStopped() {
                // All activities are stopped, so the next foregrounding counts as a warm start
                warmStartPending = true
            }

            override fun onForegrounded(activity: Activity) {
                // Measure the time it takes for the app to become usable once the main queue is idle.
                scheduleStartMeasurement(activity)
            }
        })
    }

    fun startColdStartTimer() {
        coldStartBeginTime = SystemClock.uptimeMillis()
        PerformanceReporter.storage.onColdStartBegin()
        // Stop waiting for the cold start measurement after ten seconds
        Handler(Looper.getMainLooper())
            .postDelayed({ finishStartTracking() }, TimeUnit.SECONDS.toMillis(10))
    }

    fun onStartWindowExpired() {
        finishStartTracking()
    }

    fun finishStartTracking() {
        coldStartPending = false
        warmStartPending = !AppLifecycleDispatcher.isForeground
    }
}
