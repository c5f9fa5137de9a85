package com.vk.core.util

import kotlin.reflect.KProperty

/** A per-thread value made by [init] on first use; read it with `by`. */
fun <T> threadLocal(init: () -> T): ThreadLocal<T> = object : ThreadLocal<T>() {
    override fun initialValue(): T = init()
}

operator fun <T> ThreadLocal<T>.getValue(thisRef: Any?, property: KProperty<*>): T = get()
