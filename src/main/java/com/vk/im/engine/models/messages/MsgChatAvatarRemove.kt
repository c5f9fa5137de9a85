package com.vk.im.engine.models.messages

/** Service message: the chat's photo was removed. */
class MsgChatAvatarRemove() : Msg() {

    constructor(copyFrom: MsgChatAvatarRemove) : this() {
        copyMsgFrom(copyFrom)
    }

    override fun copy() = MsgChatAvatarRemove(this)
}
