package com.vk.im.ui.views.sticker

/** Whether the stickers of a list animate, stand still for now, or never animate. */
enum class StickerAnimationState {
    PLAY, PAUSE, DISABLE
}
