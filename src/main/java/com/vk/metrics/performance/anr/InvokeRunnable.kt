/*
 * Adapts a Kotlin lambda to Runnable so an executor can schedule it.
 */
package com.vk.metrics.performance.anr

internal class InvokeRunnable(private val action: () -> Unit) : Runnable {

    override fun run() {
        action()
    }
}
