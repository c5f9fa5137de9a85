/*
 * Keeps only the base message fields. Copying goes through copyMsgFrom, and CREATOR rebuilds an
 * instance through deserialize, which reads exactly what the base writeTo wrote.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

/** A message of a kind that the messenger doesn't show. */
class MsgUnsupported() : Msg() {

    constructor(copyFrom: MsgUnsupported) : this() {
        copyMsgFrom(copyFrom)
    }

    override fun copy() = MsgUnsupported(this)

    companion object {
        @JvmField val CREATOR = object : Serializer.Creator<MsgUnsupported>() {
            override fun createFromSerializer(serializer: Serializer) = MsgUnsupported().also { it.deserialize(serializer) }
            override fun newArray(size: Int): Array<MsgUnsupported?> = arrayOfNulls(size)
        }
    }
}
