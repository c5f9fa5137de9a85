package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

/** Service message: [member] left the chat or was removed from it. */
class MsgChatMemberKick() : Msg() {
    var member: Member? = null

    constructor(copyFrom: MsgChatMemberKick) : this() {
        copyMsgFrom(copyFrom)
        member = copyFrom.member
    }

    override fun copy() = MsgChatMemberKick(this)

    override fun readFrom(s: Serializer) {
        super.readFrom(s)
        member = s.readStreamParcelable(Member::class.java.classLoader)
    }

    override fun writeTo(s: Serializer) {
        super.writeTo(s)
        s.writeStreamParcelable(member)
    }

    override fun equals(other: Any?) = other is MsgChatMemberKick && super.equals(other) && member == other.member

    override fun hashCode() = 31 * super.hashCode() + (member?.hashCode() ?: 0)

    companion object {
        @JvmField val CREATOR = object : Serializer.Creator<MsgChatMemberKick>() {
            override fun createFromSerializer(serializer: Serializer) = MsgChatMemberKick().also { it.deserialize(serializer) }
            override fun newArray(size: Int): Array<MsgChatMemberKick?> = arrayOfNulls(size)
        }
    }
}
