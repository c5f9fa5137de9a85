package com.vk.log.c

import com.vk.log.L

/** One place that log lines are written to. */
interface Target {
    fun a(type: L.LogType, tag: String, message: String)
    fun a(type: L.LogType, tag: String, message: String, throwable: Throwable)
}
