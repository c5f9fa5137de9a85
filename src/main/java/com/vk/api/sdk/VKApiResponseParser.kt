package com.vk.api.sdk

/** Turns a method's response body into its result. */
fun interface VKApiResponseParser<T> {
    fun parse(response: String): T
}
