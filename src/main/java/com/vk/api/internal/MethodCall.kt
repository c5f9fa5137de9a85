/*
 * An immutable call built from a Builder. build() rejects a blank method name, and the params are
 * copied into a new LinkedHashMap, so later Builder changes don't reach a built call and the
 * params keep their insertion order.
 */
package com.vk.api.internal

import com.vk.api.sdk.okhttp.RequestTag

/** One API method call: the method's name, its params and how the transport is to send it. */
class MethodCall private constructor(builder: Builder) {

    val method: String = builder.method
    val params: Map<String, String> = LinkedHashMap(builder.params)
    val secured: Boolean = builder.secured
    val skipCache: Boolean = builder.skipCache
    val tag: RequestTag? = builder.tag

    class Builder {
        internal var method: String = ""
        internal val params = LinkedHashMap<String, String>()
        internal var secured = false
        internal var skipCache = false
        internal var tag: RequestTag? = null

        fun method(method: String) = apply { this.method = method }

        fun param(name: String, value: String) = apply { params[name] = value }

        fun param(name: String, value: Int) = param(name, value.toString())

        fun param(name: String, value: Long) = param(name, value.toString())

        fun secured(secured: Boolean) = apply { this.secured = secured }

        fun skipCache(skipCache: Boolean) = apply { this.skipCache = skipCache }

        fun tag(tag: RequestTag) = apply { this.tag = tag }

        fun build(): MethodCall {
            // Throws IllegalArgumentException, as with the default empty method when method() was
            // never called.
            require(method.isNotBlank()) { "No method given" }
            return MethodCall(this)
        }
    }
}
