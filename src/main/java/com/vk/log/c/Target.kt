package com.vk.log.c

import com.vk.log.L

/** One place that log lines are written to. */
interface Target {
    fun write(type: L.LogType, tag: String, message: String)
    fun write(type: L.LogType, tag: String, message: String, throwable: Throwable)
}
