package com.vk.im.engine.models

/** Where a command takes its data: the engine's memory, or the server first. */
enum class Source {
    CACHE, ACTUAL
}
