package core.common.metrics.performance.profiler

import android.os.SystemClock
import com.vk.log.L

/** Times a profiled span, such as the app's start, and logs its length when it ends. */
class PerformanceProfiler {
    private var startTime = 0L

    fun start() {
        startTime = SystemClock.uptimeMillis()
    }

    fun stop() {
        if (startTime == 0L) return
        L.logDebug("profiled span took", SystemClock.uptimeMillis() - startTime, "ms")
        startTime = 0L
    }
}
