package com.vk.im.ui.components.msg_view.content

/** What the message view tells the engine about itself. */
object Constants {
    /** Names the message view as the one that changed what the engine keeps. */
    fun changerTag(): Any = "MsgViewContentComponent"
}
