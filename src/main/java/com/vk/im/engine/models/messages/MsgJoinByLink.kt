package com.vk.im.engine.models.messages

/** Service message: the sender joined the chat by its invite link. */
class MsgJoinByLink() : Msg() {

    constructor(copyFrom: MsgJoinByLink) : this() {
        copyMsgFrom(copyFrom)
    }

    override fun copy() = MsgJoinByLink(this)
}
