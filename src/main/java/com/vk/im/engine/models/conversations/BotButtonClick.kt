package com.vk.im.engine.models.conversations

/** A click on a bot button: in the message's keyboard, or in a carousel item's. */
sealed class BotButtonClick {
    data class Button(val buttonPosition: BotKeyboard.Position) : BotButtonClick()

    data class CarouselButton(val itemIndex: Int, val buttonPosition: BotKeyboard.Position) : BotButtonClick()
}
