package com.vk.im.engine.utils

import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.WithUserContent

/** Text for full-text search: the titles and texts of messages and of the messages they forward. */
object MsgFtsFormatter {

    @JvmStatic
    fun format(msgs: List<Msg>): String = msgs.filterIsInstance<WithUserContent>().flatMap { parts(it) }.joinToString(" ")

    private fun parts(content: WithUserContent): List<String> =
            listOf(content.title, content.text).filter { it.isNotBlank() } + content.nestedList.flatMap { parts(it) }
}
