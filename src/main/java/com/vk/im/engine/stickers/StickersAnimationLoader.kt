package com.vk.im.engine.stickers

import com.vk.im.engine.models.Sticker

/** Loads a sticker's animation; the sticker parts ask it. */
interface StickersAnimationLoader {
    fun load(sticker: Sticker)
}
