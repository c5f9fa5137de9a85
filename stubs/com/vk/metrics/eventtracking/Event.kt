// Stand-in for the analytics SDK's event (an outside service): a name, how often it is logged
// and its parameters.
package com.vk.metrics.eventtracking

class Event private constructor(val name: String, val logType: LogType?, val params: Map<String, Any>) {

    /** ONCE_PER_SESSION and ONCE_PER_VERSION: the tracker keeps only the first event of that name (this stand-in lives one session). */
    enum class LogType { ONCE_PER_SESSION, ONCE_PER_VERSION }

    class Builder {
        private var name = ""
        private var logType: LogType? = null
        private val params = LinkedHashMap<String, Any>()

        fun setName(name: String) = apply { this.name = name }
        fun setLogType(logType: LogType) = apply { this.logType = logType }
        fun addParam(key: String, value: String) = apply { params[key] = value }
        fun addParam(key: String, value: Long) = apply { params[key] = value }
        /** Events are always sent in this stand-in. */
        fun enable() = apply { }
        fun build() = Event(name, logType, params.toMap())
    }

    override fun toString() = "$name $params"

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
