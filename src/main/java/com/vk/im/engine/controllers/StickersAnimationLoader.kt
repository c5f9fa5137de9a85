package com.vk.im.engine.controllers

/** The list's name for the sticker animation loader. */
typealias StickersAnimationLoader = com.vk.im.engine.stickers.StickersAnimationLoader
