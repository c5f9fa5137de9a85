package com.vk.im.engine.models.dialogs

/** The banner above a chat: an optional icon, a text and a row of buttons. */
data class ConversationBar(
    val iconUrl: String,
    val text: String,
    val buttons: List<Button>
) {
    data class Button(
        val type: ButtonType,
        val text: String,
        val link: String,
        val payload: String,
        val layout: ButtonLayout
    )

    enum class ButtonType { OPEN_URL, OPEN_GIFTS, GIFTS_LINK }

    enum class ButtonLayout { PRIMARY, SECONDARY, TERTIARY }
}
