package com.vk.im.engine.models.messages

/** Service message: the chat's photo was changed. */
class MsgChatAvatarUpdate() : Msg() {

    constructor(copyFrom: MsgChatAvatarUpdate) : this() {
        copyMsgFrom(copyFrom)
    }

    override fun copy() = MsgChatAvatarUpdate(this)
}
