/*
 * Holds a forwarded or replied-to message with its sender, content, keyboard and carousel, and
 * streams it field by field. serializeTo writes the fields in declaration order and CREATOR reads
 * them back in that order through the constructor, so the two must change together. Because
 * nestedList holds NestedMsg values, writing and reading recurse into each forwarded message at
 * any depth.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotKeyboard

/** A forwarded or replied-to message inside another one. */
data class NestedMsg(
        var vkId: Int = 0,
        var time: Long = 0L,
        var from: Member = Member(),
        override var title: String = "",
        override var text: String = "",
        override var attachList: List<Attach> = emptyList(),
        override var nestedList: List<NestedMsg> = emptyList(),
        override var botKeyboard: BotKeyboard? = null,
        override var carouselItems: List<CarouselItem>? = null
) : WithUserContent, Serializer.StreamParcelable {

    /**
     * Field order here is the stream format; it must match the constructor arguments that CREATOR
     * reads.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(vkId)
        s.writeLong(time)
        s.writeStreamParcelable(from)
        s.writeString(title)
        s.writeString(text)
        s.writeStreamParcelableList(attachList)
        // Each nested message writes itself through this same method, so deep forward chains
        // produce deep recursion.
        s.writeStreamParcelableList(nestedList)
        s.writeStreamParcelable(botKeyboard)
        s.writeStreamParcelableList(carouselItems)
    }

    companion object {
        @JvmField val CREATOR = object : Serializer.Creator<NestedMsg>() {
            // Each read matches one write. The reads checked with !! fail on null, while the
            // keyboard and the carousel list may come back null, as their types allow.
            override fun createFromSerializer(serializer: Serializer) = NestedMsg(
                    serializer.readInt(),
                    serializer.readLong(),
                    serializer.readStreamParcelable(Member::class.java.classLoader)!!,
                    serializer.readString()!!,
                    serializer.readString()!!,
                    serializer.readArrayList(Attach::class.java.classLoader)!!,
                    serializer.readArrayList(NestedMsg::class.java.classLoader)!!,
                    serializer.readStreamParcelable(BotKeyboard::class.java.classLoader),
                    serializer.readArrayList(CarouselItem::class.java.classLoader))

            override fun newArray(size: Int): Array<NestedMsg?> = arrayOfNulls(size)
        }
    }
}
