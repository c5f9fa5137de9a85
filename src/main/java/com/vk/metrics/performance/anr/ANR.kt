/*
 * Watches the main thread for stalls and reports them through the listener. getCheckers returns
 * one ANRChecker and installs a crash handler that pauses watching, but does neither when a
 * debugger is attached. After a four-second delay the checker's own thread repeatedly posts the
 * checker to the main looper and waits the interval. If the main thread has not run it by then,
 * the tick counter is unchanged, so an AnrException is reported and the loop ends. The volatile
 * stopped flag is shared by pause, resume, stop, the crash handler and that loop.
 */
package com.vk.metrics.performance.anr

import android.os.ConditionVariable
import android.os.Debug
import android.os.Handler
import android.os.Looper
import base.metrics.performance.common.checkers.PerformanceChecker
import b.h.q.c.c.captureAllThreadsStack
import com.vk.log.L
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

class ANR(private val listener: AnrListener) {
    @Volatile
    private var stopped: Boolean = false
    private val mainHandler = Handler(Looper.getMainLooper())

    interface AnrListener {

        fun onAnr(anrTime: Long, throwable: Throwable)

    }

    fun getCheckers(): ArrayList<PerformanceChecker> {
        val checkers = ArrayList<PerformanceChecker>()
        if (isDebuggerConnected()) {
            return checkers
        }
        checkers.add(ANRChecker(5000L))
        // Replaces the process-wide handler; the new one keeps the previous default and forwards
        // to it.
        Thread.setDefaultUncaughtExceptionHandler(DelegatingUncaughtHandler())
        return checkers
    }

    fun resume() {
        stopped = false
    }

    fun pause() {
        stopped = true
    }

    private fun isDebuggerConnected(): Boolean {
        return Debug.isDebuggerConnected()
    }

    /**
     * Uses the captureAllThreadsStack result as the cause and the main thread's stack as the
     * trace. If only the trace copy fails, the exception keeps its own trace; any other failure
     * gives null, and the loop keeps polling.
     */
    private fun captureAnrException(): AnrException? {
        try {
            val mainThread: Thread = Looper.getMainLooper().thread
            val exception = AnrException(captureAllThreadsStack())
            try {
                exception.stackTrace = mainThread.stackTrace
            } catch (ignored: Exception) {
            }
            return exception
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Also the Runnable posted to the main thread, whose runs advance tick.
     */
    private inner class ANRChecker(private val intervalMs: Long) : PerformanceChecker(), Runnable {

        private val executor by lazy {
            Executors.newSingleThreadScheduledExecutor()
        }

        /**
         * Zero means not running, so a repeated start while the loop runs returns early.
         */
        private val tick = AtomicLong(0L)
        private val barrier = ConditionVariable()

        private var scheduledTask: ScheduledFuture<*>? = null

        private fun startImpl() {
            if (tick.get() > 0) {
                return
            }

            if (!stopped) {
                L.log("start ANR checker on variance $intervalMs ms")

                // The barrier stays closed while running, so block acts as a timed wait that stop
                // ends early by opening it.
                barrier.close()

                tick.incrementAndGet()
                // Posts a tick to the main thread and reports an ANR if it is not handled within the interval
                executor.execute {
                    while (!stopped && !isDebuggerConnected()) {
                        val tickReference = tick.get()
                        mainHandler.post(this)
                        barrier.block(intervalMs)
                        if (!stopped) {
                            // Example: snapshot 3, main thread busy for all 5000 ms, tick still 3,
                            // so an ANR is reported.
                            if (tickReference == tick.get()) {
                                val exception = captureAnrException()
                                if (exception != null) {
                                    listener.onAnr(intervalMs, exception)
                                    stopped = true
                                    break
                                }
                            }
                        } else {
                            break
                        }
                    }
                }
            }
        }

        override fun start() {
            // startImpl runs on the executor thread, and the loop it queues begins after it
            // returns.
            scheduledTask = executor.schedule(InvokeRunnable { startImpl() }, 4L, TimeUnit.SECONDS)
        }

        override fun stop() {
            stopped = true
            scheduledTask?.cancel(true)
            barrier.open()
            mainHandler.removeCallbacks(this)
            tick.set(0L)
        }

        override fun run() {
            if (!stopped) {
                // Reaching Long.MAX_VALUE wraps the count to zero.
                tick.set(tick.incrementAndGet() % java.lang.Long.MAX_VALUE)
            }
        }
    }

    private inner class DelegatingUncaughtHandler internal constructor() : Thread.UncaughtExceptionHandler {

        private val defaultHandler: Thread.UncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        private val owner: ANR = this@ANR

        override fun uncaughtException(thread: Thread, e: Throwable) {
            owner.pause()
            defaultHandler.uncaughtException(thread, e)
        }
    }
}
