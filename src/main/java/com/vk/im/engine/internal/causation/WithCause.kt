package com.vk.im.engine.internal.causation

/** Names why something happened, for the logs of what it caused. */
class WithCause(val cause: String) {
    override fun toString() = cause
}

fun produceCause(cause: String) = WithCause(cause)
