package com.vk.im.engine.models.conversations

/** A click on a bot button: in the message's keyboard, or in a carousel item's. */
sealed class BotKeyboard2 {
    data class Button(val buttonPosition: BotKeyboard.Position) : BotKeyboard2()

    data class CarouselButton(val itemIndex: Int, val buttonPosition: BotKeyboard.Position) : BotKeyboard2()
}
