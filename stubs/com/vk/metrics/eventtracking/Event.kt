// Stand-in for the analytics event tracker: an event with its name, log type and params.
package com.vk.metrics.eventtracking

class Event(val name: String, val logType: LogType?, val params: Map<String, Any>) {

    enum class LogType { ONCE_PER_VERSION }

    class Builder {
        private var name = ""
        private var logType: LogType? = null
        private val params = LinkedHashMap<String, Any>()

        fun setName(name: String) = apply { this.name = name }
        fun setLogType(logType: LogType) = apply { this.logType = logType }
        fun addParam(key: String, value: Any) = apply { params[key] = value }
        fun build() = Event(name, logType, params)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
