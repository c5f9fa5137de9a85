/*
 * Adds a chat title to the base message. Copying, writing, reading, equality and hashing each
 * handle the title after the base fields, and CREATOR rebuilds an instance by reading into a fresh
 * one.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

/** Service message: the chat was created with [title]. */
class MsgChatCreate() : Msg() {
    var title: String = ""

    constructor(copyFrom: MsgChatCreate) : this() {
        copyMsgFrom(copyFrom)
        title = copyFrom.title
    }

    override fun copy() = MsgChatCreate(this)

    override fun readFrom(s: Serializer) {
        super.readFrom(s)
        // Read after the base fields, to match writeTo; a null title fails at the !! check.
        title = s.readString()!!
    }

    override fun writeTo(s: Serializer) {
        super.writeTo(s)
        s.writeString(title)
    }

    override fun equals(other: Any?) = other is MsgChatCreate && super.equals(other) && title == other.title

    override fun hashCode() = 31 * super.hashCode() + title.hashCode()

    companion object {
        @JvmField val CREATOR = object : Serializer.Creator<MsgChatCreate>() {
            override fun createFromSerializer(serializer: Serializer) = MsgChatCreate().also { it.deserialize(serializer) }
            override fun newArray(size: Int): Array<MsgChatCreate?> = arrayOfNulls(size)
        }
    }
}
