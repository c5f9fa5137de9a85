/*
 * Tests performance reporting around MainActivity under Robolectric, sharing VkTracker.events and
 * VkTracker.exceptions across tests. The @Before method closes any activity left open and empties
 * both lists. Android time is moved with SystemClock.sleep, and the main looper is stepped so
 * lifecycle callbacks run. Cold and warm start times come through AppStartDurationChecker. The ANR
 * watchdog and the memory log need the main thread held while real and Android time both pass,
 * which blockMainThread does. PerformanceReporter.storage and collectMetrics are checked for
 * frame-drop shares and start times, and a large saved state must be tracked and reported as an
 * exception.
 */
package com.vk.metrics.reporters

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import androidx.test.platform.app.InstrumentationRegistry
import b.h.n.AppLifecycleDispatcher
import b.h.q.MetricPrefs
import b.h.q.c.a.AppStartDurationChecker
import com.vk.metrics.eventtracking.VkTracker
import com.vk.metrics.performance.anr.ANR
import com.vk.metrics.performance.anr.AnrException
import com.vk.metrics.performance.scroll.ScrollScreenType
import com.vtosters.lite.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class PerformanceReporterTest {

    /**
     * A getter, so each use takes the shadow of the main looper afresh.
     */
    private val mainLooper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun startWithNoActivity() {
        // The app-wide objects outlive a test: an activity that an earlier test left open is closed here.
        AppLifecycleDispatcher.lastActivity.get()?.takeUnless { it.isDestroyed }?.let {
            val instrumentation = InstrumentationRegistry.getInstrumentation()
            // Pause comes first and only when the app is in the foreground, keeping the
            // pause-then-destroy order.
            if (AppLifecycleDispatcher.isForeground) instrumentation.callActivityOnPause(it)
            instrumentation.callActivityOnDestroy(it)
            // Runs the callbacks posted by pause and destroy before the next test starts.
            mainLooper.idleFor(Duration.ofSeconds(1))
        }
        VkTracker.events.clear()
        VkTracker.exceptions.clear()
    }

    private fun close(controller: ActivityController<*>) {
        controller.pause()
        // Idles 1 s between pause and stop so callbacks posted on pause run first.
        mainLooper.idleFor(Duration.ofSeconds(1))
        controller.stop().destroy()
    }

    private fun tracked(name: String) = VkTracker.events.filter { it.name == name }

    @Test
    fun coldStartAndThenWarmStartAreTrackedWhenTheActivityIdles() {
        val checker = AppStartDurationChecker()
        // The timer starts before the lifecycle is observed; 250 ms of Android time then pass
        // before the activity is created, so the cold start lasts at least 250 ms.
        checker.startColdStartTimer()
        checker.observeAppLifecycle()
        SystemClock.sleep(250)
        close(Robolectric.buildActivity(MainActivity::class.java).setup())

        val cold = tracked("PERF.APP.COLD_START").single()
        // The activity name is recorded in its short form, starting with a dot.
        assertEquals(".MainActivity", cold.params["activityName"])
        assertTrue(cold.params["duration"] as Long >= 250)
        assertTrue(tracked("PERF.APP.WARM_START").isEmpty())

        // all activities are gone: the next one to come back is a warm start, measured from its creation
        val again = Robolectric.buildActivity(MainActivity::class.java).create()
        SystemClock.sleep(80)
        again.start().resume()
        mainLooper.idle()
        val warm = tracked("PERF.APP.WARM_START")
        assertTrue(warm.isNotEmpty() && warm.all { it.params["duration"] as Long >= 80 })
        // The second activity adds no cold start.
        assertEquals(1, tracked("PERF.APP.COLD_START").size)
        close(again)
    }

    /** Keeps the main thread (this test's) busy while both real and Android time pass, until [done] or [seconds]. */
    private fun blockMainThread(seconds: Int, done: () -> Boolean) {
        // The limit is in real time; each pass moves real and Android time by 100 ms each, so 30 s
        // is about 300 passes.
        val until = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < until) {
            Thread.sleep(100)
            SystemClock.sleep(100)
        }
    }

    @Test
    fun aBlockedMainThreadIsReportedAsAnrAndTheMemoryUseIsLogged() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            // the watchdog starts 4 s after the app comes to the foreground and allows the main thread 5 s
            blockMainThread(30) { VkTracker.exceptions.isNotEmpty() }
            val anr = VkTracker.exceptions.filterIsInstance<AnrException>().single()
            // The stack trace is the main thread's, taken while it waits inside blockMainThread.
            assertTrue(anr.stackTrace.any { it.methodName == "blockMainThread" })
            assertTrue(anr.cause!!.message!!.contains("(state="))
            assertEquals(1, tracked("PERF.APP.ANR").size)
            // Once the ANR is reported, the collected metrics flag it.
            assertEquals(true, PerformanceReporter.collectMetrics().appAnr)

            // the memory checker logs the app's allocation 45 s after the start
            val allocation = Regex(".*application allocation [1-9]\\d* mb.*")
            // Waits up to 60 s more for the log line.
            blockMainThread(60) { ShadowLog.getLogs().any { it.msg.matches(allocation) } }
            assertTrue(ShadowLog.getLogs().any { it.msg.matches(allocation) })
        } finally {
            close(controller)
        }
    }

    @Test
    fun aStoppedWatchdogReportsNoAnr() {
        val anrs = AtomicInteger()
        // The ANR object is expected to have exactly one checker; the listener only counts calls.
        val checker = ANR(object : ANR.AnrListener {
            override fun onAnr(anrTime: Long, throwable: Throwable) {
                anrs.incrementAndGet()
            }
        }).getCheckers().single()
        checker.start()
        // the watchdog's first tick goes out 4 s after the start
        Thread.sleep(4500)
        // Stops after the first tick but before the main thread's 5 s allowance runs out; the 500
        // ms wait that follows gives a late report time to show.
        checker.stop()
        Thread.sleep(500)
        assertEquals(0, anrs.get())
    }

    @Test
    fun collectedMetricsGiveTheShareOfDroppedFrameTimeAndDropAStartTimeOutOfOrder() {
        // a list scrolls with frames of 50 ms, 34 ms of each past the 16 ms budget
        repeat(30) { PerformanceReporter.storage.addScrollFrame(ScrollScreenType.FEED, 50, 34) }
        // Thirty frames are not enough for a feed value, which stays null.
        assertNull(PerformanceReporter.collectMetrics().appFtrFeed)
        repeat(30) { PerformanceReporter.storage.addScrollFrame(ScrollScreenType.FEED, 50, 34) }
        val metrics = PerformanceReporter.collectMetrics()
        // Sixty frames of 50 ms with 34 ms over budget give 34 / 50 = 68 percent.
        assertEquals(68, metrics.appFtrFeed)
        // No dialog frames were added, so that value is null.
        assertNull(metrics.appFtrDialogs)

        // a loading time before the init time is dropped, both of them
        PerformanceReporter.storage.onColdStartMeasured()
        SystemClock.sleep(50)
        PerformanceReporter.storage.onColdStartBegin()
        val broken = PerformanceReporter.collectMetrics()
        assertNull(broken.appLoadingTime)
        assertNull(broken.appInitTime)
        SystemClock.sleep(50)
        PerformanceReporter.storage.onColdStartMeasured()
        // Begin, then 50 ms later measured, so loading minus init is exactly 50.
        assertEquals(50L, PerformanceReporter.collectMetrics().let { it.appLoadingTime!! - it.appInitTime!! })
    }

    @Test
    fun aSavedStateNearTheTransactionLimitIsReported() {
        // The config flag is set before initialize, which reads it.
        MetricPrefs.putString("config_app_performance_enable", "1")
        PerformanceReporter.initialize(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // An empty state is saved and triggers no report.
        controller.saveInstanceState(Bundle())
        assertTrue(tracked("PERF.APP.LARGE.TRANSACTION").isEmpty())

        // A 600000-byte array brings the state near the limit: one event is tracked and one
        // exception naming the activity is recorded.
        controller.saveInstanceState(Bundle().apply { putByteArray("pixels", ByteArray(600_000)) })
        assertEquals(1, tracked("PERF.APP.LARGE.TRANSACTION").size)
        assertTrue(VkTracker.exceptions.single().message!!.contains("MainActivity saved a state of"))
        close(controller)
    }
}
