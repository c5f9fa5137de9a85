/*
 * Streams one carousel item: serializeTo writes the title and then the keyboard, and CREATOR reads
 * them back in that same order.
 */
package com.vk.im.engine.models.carousel

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.conversations.BotKeyboard

/** An item of a bot's carousel, with its own buttons. */
data class CarouselItem(val title: String, val botKeyboard: BotKeyboard?) : Serializer.StreamParcelable {

    override fun serializeTo(s: Serializer) {
        s.writeString(title)
        s.writeStreamParcelable(botKeyboard)
    }

    companion object {
        @JvmField val CREATOR = object : Serializer.Creator<CarouselItem>() {
            // A null title fails at the !! check, while the keyboard may come back null, as its
            // type allows.
            override fun createFromSerializer(serializer: Serializer) =
                    CarouselItem(serializer.readString()!!, serializer.readStreamParcelable(BotKeyboard::class.java.classLoader))

            override fun newArray(size: Int): Array<CarouselItem?> = arrayOfNulls(size)
        }
    }
}
