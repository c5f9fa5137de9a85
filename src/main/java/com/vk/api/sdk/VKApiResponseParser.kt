package com.vk.api.sdk

/** Turns a method's response body into its result. */
fun interface VKApiResponseParser<T> {
    fun a(response: String): T
}
