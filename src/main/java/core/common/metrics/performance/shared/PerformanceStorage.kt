package core.common.metrics.performance.shared

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.os.SystemClock
import com.vk.core.util.AppContextHolder
import com.vk.metrics.performance.scroll.ScrollScreenType
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's performance measurements, read by PerformanceReporter.collectMetrics. Start times
 * are milliseconds since the process started.
 */
class PerformanceStorage {

    /** A duration summed over measurements; totalMillis() is the total. */
    class Duration {
        private var total = 0L

        @Synchronized
        fun add(millis: Long) {
            total += millis
        }

        @Synchronized
        fun totalMillis(): Long = total
    }

    private val scrollDurations = ConcurrentHashMap<ScrollScreenType, Duration>()
    private val droppedFramesDurations = ConcurrentHashMap<ScrollScreenType, Duration>()
    @Volatile private var appInitTime: Long? = null
    @Volatile private var appLoadingTime: Long? = null
    @Volatile private var appAnr = false

    private fun sinceProcessStart() = SystemClock.uptimeMillis() - Process.getStartUptimeMillis()

    /** The Application has been created: the app's init time. */
    fun onColdStartBegin() {
        appInitTime = sinceProcessStart()
    }

    /** The first activity became usable: the app's loading time. */
    fun onColdStartMeasured() {
        appLoadingTime = sinceProcessStart()
    }

    fun markAnr() {
        appAnr = true
    }

    /** One scrolled frame of a screen: its length and the part of it past the frame budget. */
    fun addScrollFrame(type: ScrollScreenType, frameMillis: Long, droppedMillis: Long) {
        scrollDurations.getOrPut(type) { Duration() }.add(frameMillis)
        droppedFramesDurations.getOrPut(type) { Duration() }.add(droppedMillis)
    }

    fun getScrollDuration(type: ScrollScreenType): Duration? = scrollDurations[type]

    fun getDroppedFramesDuration(type: ScrollScreenType): Duration? = droppedFramesDurations[type]

    fun getAppInitTime(): Long? = appInitTime

    fun getAppLoadingTime(): Long? = appLoadingTime

    fun getAppAnr(): Boolean? = appAnr

    /** The device's memory in megabytes. */
    fun getRamSize(): Int? {
        val manager = AppContextHolder.context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        val info = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(info)
        return (info.totalMem / (1024 * 1024)).toInt()
    }

    // Measured by parts of the app (first screen, news feed, long poll, network layer) that
    // record nothing here, so these stay unknown.
    fun getAppFirstScreenTime(): Long? = null
    fun getAppFirstFeedDataTime(): Long? = null
    fun getAppFirstLongpollConnection(): Long? = null
    fun getNetUsageStart(): Long? = null
    fun getNetUsage(): Long? = null
    fun getNetBackgroundTraffic(): Long? = null
    fun getNetLoadApiCount(): Int? = null
    fun getNetErrorCount(): Int? = null
}
