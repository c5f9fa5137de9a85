package com.vk.im.engine.models.messages

/** Service message: [member] joined the chat through an accepted message request. */
class MsgChatMemberInviteByMr() : MsgChatMemberInvite() {

    constructor(copyFrom: MsgChatMemberInviteByMr) : this() {
        copyMsgFrom(copyFrom)
        member = copyFrom.member
    }

    override fun copy() = MsgChatMemberInviteByMr(this)
}
