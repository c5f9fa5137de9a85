package com.vk.im.engine.models.messages

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotKeyboard

/** What a user writes: title, text, attachments, forwarded messages, bot keyboard and carousel. */
interface WithUserContent {
    var title: String
    var text: String
    var attachList: List<Attach>
    var nestedList: List<NestedMsg>
    var botKeyboard: BotKeyboard?
    var carouselItems: List<CarouselItem>?

    /** The attachments of [type], with those of the forwarded messages when [withNested]. */
    fun <T : Attach> collectAttaches(type: Class<T>, withNested: Boolean): List<T> =
        attachList.filterIsInstance(type) + if (withNested) nestedList.flatMap { it.collectAttaches(type, true) } else emptyList()
}
