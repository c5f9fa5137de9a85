/*
 * Writes debug, warning and error lines under one fixed tag through L, prefixing each message with
 * the method name joined to the logger id, plus the calling thread's name.
 */
package b.h.p.f

import com.vk.log.L

class Logger internal constructor(private val loggerId: Int) {
    private val tag = "MEDIA_LOGGER"
    private fun currentThreadName(): String {
        return Thread.currentThread().name
    }

    fun getLoggerId(): Int {
        return loggerId
    }

    fun debug(method: String, message: String) {
        // For example, debug("open", "ok") with id 3 on thread main logs "open_3, main, ok".
        L.log(L.LogType.d, tag, "${method}_${loggerId}, ${currentThreadName()}, $message")
    }

    fun warning(method: String, message: String) {
        L.log(L.LogType.w, tag, "${method}_${loggerId}, ${currentThreadName()}, $message")
    }

    fun error(method: String, message: String, throwable: Throwable?) {
        L.log(L.LogType.e, tag, "${method}_${loggerId}, ${currentThreadName()}, $message", throwable)
    }
}
