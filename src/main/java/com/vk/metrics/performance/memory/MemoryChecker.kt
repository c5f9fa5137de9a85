/*
 * Logs the app's heap use once, 45 seconds after start, on a lazily created single-thread
 * executor. Heap use is runtime total memory minus free memory, in whole megabytes. stop does
 * nothing.
 */
package com.vk.metrics.performance.memory

import android.app.ActivityManager
import android.content.Context
import base.metrics.performance.common.checkers.PerformanceChecker
import com.vk.log.L
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class MemoryChecker(context: Context): PerformanceChecker() {

    private val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    private val executor by lazy {
        Executors.newSingleThreadScheduledExecutor()
    }

    private fun toMegabytes(bytes: Long): Int {
        // The float result is truncated: 3,670,016 bytes is 3.5 MB and logs as 3.
        return (bytes / 1024f / 1024f).toInt()
    }

    private fun usedMemoryBytes(): Long {
        return try {
            val runtime = Runtime.getRuntime()
            runtime.totalMemory() - runtime.freeMemory()
        } catch (e: Throwable) {
            // Any failure reads as zero bytes, so the log shows 0 mb.
            0L
        }
    }

    override fun start() {
        L.log("start memory checker")
        executor.schedule(Runnable {
            L.log("application allocation ${toMegabytes(usedMemoryBytes())} mb")
        }, 45000L, TimeUnit.MILLISECONDS)
    }

    override fun stop() {
    }
}
