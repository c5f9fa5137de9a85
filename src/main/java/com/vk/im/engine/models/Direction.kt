package com.vk.im.engine.models

/** Which way from a point of the history: older or newer messages. */
enum class Direction {
    BEFORE, AFTER
}
