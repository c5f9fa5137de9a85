/*
 * Exception with an optional cause, used to report a detected main-thread stall.
 */
package com.vk.metrics.performance.anr

class AnrException: RuntimeException {

    constructor(): this(null)

    constructor(cause: Throwable? = null): super(cause)
}
