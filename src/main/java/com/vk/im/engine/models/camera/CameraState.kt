package com.vk.im.engine.models.camera

/** The camera source last used. */
enum class CameraState(val id: Int) {
    PHOTO(0),
    VIDEO(1)
}
