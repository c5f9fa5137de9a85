package com.vk.attachpicker.base

/** Tells holders how many fixed slots lead an adapter, so they can map adapter positions to data positions. */
interface HeadersCountProvider {
    fun headersCount(): Int
}
