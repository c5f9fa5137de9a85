package com.vk.im.engine.models.messages

/** Service message: the sender took a screenshot of the chat. */
class MsgScreenshot() : Msg() {

    constructor(copyFrom: MsgScreenshot) : this() {
        copyMsgFrom(copyFrom)
    }

    override fun copy() = MsgScreenshot(this)
}
