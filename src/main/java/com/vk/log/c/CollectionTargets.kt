/*
 * Fans each log line out to every registered target in the order they were added. The
 * CopyOnWriteArrayList lets add and clear run during a write: that write iterates a snapshot and
 * finishes with the targets present when it began.
 */
package com.vk.log.c

import com.vk.log.L
import java.util.concurrent.CopyOnWriteArrayList

/** The logger's targets: each line goes to all of them. */
class CollectionTargets : Target {
    private val targets = CopyOnWriteArrayList<Target>()

    fun add(target: Target) {
        targets.add(target)
    }

    fun clear() {
        targets.clear()
    }

    override fun write(type: L.LogType, tag: String, message: String) {
        targets.forEach { it.write(type, tag, message) }
    }

    override fun write(type: L.LogType, tag: String, message: String, throwable: Throwable) {
        targets.forEach { it.write(type, tag, message, throwable) }
    }
}
