/*
 * Chains every thread's stack trace into one Throwable, returning null on any failure.
 */
@file:JvmName("ExceptionExt")

package b.h.q.c.c

fun captureAllThreadsStack(): Throwable? {
    return runCatching {
        var throwable: Throwable? = null
        for ((key, value) in Thread.getAllStackTraces()) {
            // Each wraps the previous as cause, so the last thread iterated is outermost.
            throwable = Throwable(
                "${key.name} (state=${key.state}, pid=${key.id})",
                throwable
            ).also {
                it.stackTrace = value
            }
        }
        throwable
    }.getOrNull()
}
