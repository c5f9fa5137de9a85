/*
 * Streams a button as three strings (type, label, payload), and CREATOR reads the same three back
 * in the same order.
 */
package com.vk.im.engine.models.conversations

import com.vk.core.serialize.Serializer

/** A bot keyboard's button: its action type ("text", "open_link", "callback", ...), label and payload. */
data class BotButton(val type: String, val label: String, val payload: String) : Serializer.StreamParcelable {

    override fun serializeTo(s: Serializer) {
        s.writeString(type)
        s.writeString(label)
        s.writeString(payload)
    }

    companion object {
        @JvmField val CREATOR = object : Serializer.Creator<BotButton>() {
            // Each read must yield a string; a null fails at its !! check.
            override fun createFromSerializer(serializer: Serializer) =
                    BotButton(serializer.readString()!!, serializer.readString()!!, serializer.readString()!!)

            override fun newArray(size: Int): Array<BotButton?> = arrayOfNulls(size)
        }
    }
}
