/*
 * Carries the chat's new title beside the base fields; the copy constructor copies it, and it is
 * written and read after the base fields.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

/** Service message: the chat was renamed to [title]. */
class MsgChatTitleUpdate() : Msg() {
    var title: String = ""

    constructor(copyFrom: MsgChatTitleUpdate) : this() {
        copyMsgFrom(copyFrom)
        title = copyFrom.title
    }

    override fun copy() = MsgChatTitleUpdate(this)

    override fun readFrom(s: Serializer) {
        super.readFrom(s)
        title = s.readString()!!
    }

    override fun writeTo(s: Serializer) {
        super.writeTo(s)
        s.writeString(title)
    }
}
