package com.vk.im.engine.models.messages

/** Service message: the pinned message was unpinned. */
class MsgUnPin() : Msg() {

    constructor(copyFrom: MsgUnPin) : this() {
        copyMsgFrom(copyFrom)
    }

    override fun copy() = MsgUnPin(this)
}
