package com.vk.im.engine.models.messages

/** Which id a message is named by. */
enum class MsgIdType {
    LOCAL_ID, VK_ID
}
