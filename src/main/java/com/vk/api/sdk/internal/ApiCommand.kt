package com.vk.api.sdk.internal

import com.vk.api.sdk.VKApiManager

/** A command that makes its API calls through the given manager and returns its result. */
abstract class ApiCommand<T> {
    abstract fun execute(manager: VKApiManager): T
}
