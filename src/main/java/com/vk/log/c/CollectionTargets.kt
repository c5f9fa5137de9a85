package com.vk.log.c

import com.vk.log.L
import java.util.concurrent.CopyOnWriteArrayList

/** The logger's targets: each line goes to all of them. */
class CollectionTargets : Target {
    private val targets = CopyOnWriteArrayList<Target>()

    fun a(target: Target) {
        targets.add(target)
    }

    fun b() {
        targets.clear()
    }

    override fun a(type: L.LogType, tag: String, message: String) {
        targets.forEach { it.a(type, tag, message) }
    }

    override fun a(type: L.LogType, tag: String, message: String, throwable: Throwable) {
        targets.forEach { it.a(type, tag, message, throwable) }
    }
}
