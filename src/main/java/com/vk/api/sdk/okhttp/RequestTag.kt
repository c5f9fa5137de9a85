package com.vk.api.sdk.okhttp

/** Tag that a call carries to the transport: the request's id, its cache flag and a free tag. */
data class RequestTag(val uid: Int, val skipCache: Boolean, val tag: String?)
