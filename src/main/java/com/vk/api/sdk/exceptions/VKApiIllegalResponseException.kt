package com.vk.api.sdk.exceptions

/** A response that doesn't have the shape its parser expects. */
class VKApiIllegalResponseException(cause: Throwable) : RuntimeException(cause)
