package com.vk.core.util

import kotlin.reflect.KProperty

/** A lazy value that [reset] drops, so the next read creates it anew. */
class Provider<T>(private val create: () -> T) {
    private var value: T? = null

    @Synchronized
    fun get(): T = value ?: create().also { value = it }

    @Synchronized
    fun reset() {
        value = null
    }
}

fun <T> provider(create: () -> T) = Provider(create)

operator fun <T> Provider<T>.getValue(thisRef: Any?, property: KProperty<*>): T = get()
