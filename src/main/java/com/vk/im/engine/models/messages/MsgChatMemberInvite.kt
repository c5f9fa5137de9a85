package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

/** Service message: [member] was invited to the chat, or returned to it when the sender is the member. */
open class MsgChatMemberInvite() : Msg() {
    var member: Member = Member()

    constructor(copyFrom: MsgChatMemberInvite) : this() {
        copyMsgFrom(copyFrom)
        member = copyFrom.member
    }

    override fun copy() = MsgChatMemberInvite(this)

    override fun readFrom(s: Serializer) {
        super.readFrom(s)
        member = s.readStreamParcelable(Member::class.java.classLoader)!!
    }

    override fun writeTo(s: Serializer) {
        super.writeTo(s)
        s.writeStreamParcelable(member)
    }
}
