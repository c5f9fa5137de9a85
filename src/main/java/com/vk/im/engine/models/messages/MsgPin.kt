package com.vk.im.engine.models.messages

/** Service message: a message was pinned. */
class MsgPin() : Msg() {

    constructor(copyFrom: MsgPin) : this() {
        copyMsgFrom(copyFrom)
    }

    override fun copy() = MsgPin(this)
}
