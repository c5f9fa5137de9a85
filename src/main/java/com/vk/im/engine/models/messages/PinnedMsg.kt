package com.vk.im.engine.models.messages

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotKeyboard

/** The message pinned in a dialog. */
data class PinnedMsg(
        var vkId: Int = 0,
        var localId: Int = 0,
        var time: Long = 0L,
        var from: Member = Member(),
        override var title: String = "",
        override var text: String = "",
        override var attachList: List<Attach> = emptyList(),
        override var nestedList: List<NestedMsg> = emptyList(),
        override var botKeyboard: BotKeyboard? = null,
        override var carouselItems: List<CarouselItem>? = null
) : WithUserContent
