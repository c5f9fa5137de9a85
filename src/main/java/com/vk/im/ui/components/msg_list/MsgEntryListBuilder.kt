/*
 * Turns a time-ordered list of messages into the flat row list the message adapter shows. build
 * walks the messages once, adding a date row when the day changes and at most one unread marker.
 * It hands user messages to addContentEntries, which recurses into forwarded messages at a deeper
 * nesting level. Service messages become one row each, typed by serviceType. Every row carries its
 * parent message and its day, both set in entry.
 */
package com.vk.im.ui.components.msg_list

import com.vk.im.engine.models.ImExperiments
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatAvatarRemove
import com.vk.im.engine.models.messages.MsgChatAvatarUpdate
import com.vk.im.engine.models.messages.MsgChatCreate
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgJoinByLink
import com.vk.im.engine.models.messages.MsgPin
import com.vk.im.engine.models.messages.MsgScreenshot
import com.vk.im.engine.models.messages.MsgUnPin
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.MsgAttachBuilder
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.MsgScopeBuilder
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.MsgTextBuilder

/** Messages as the rows of a message list, for the chat and for a single message's view. */
class MsgEntryListBuilder(experiments: ImExperiments) {
    private val attachBuilder = MsgAttachBuilder(experiments)
    private val textBuilder = MsgTextBuilder()

    /** A date row for each day, where the last [countUnread] messages start, then each message's parts. */
    fun build(msgs: List<Msg>, countUnread: Int): AdapterEntryList {
        val entries = ArrayList<AdapterEntry>()
        // Index of the first unread message: 10 messages with 3 unread give 7. A countUnread of 0,
        // or one above the size, gives an index that is never reached, so no marker appears.
        val firstUnread = msgs.size - countUnread
        msgs.forEachIndexed { index, msg ->
            val day = MsgScopeBuilder.getScopeDate(msg)
            // Compares with the last row's day, which every row carries, so each new day gets
            // exactly one date row.
            if (entries.lastOrNull()?.scopeDate != day) entries += AdapterEntry().apply { type = AdapterEntry.TYPE_DATE; scopeDate = day }
            // No marker before the very first message, for example when all messages are unread.
            if (index == firstUnread && index > 0) entries += AdapterEntry().apply { type = AdapterEntry.TYPE_UNREAD_FROM; scopeDate = day }
            when {
                // An expired message shows as one placeholder row, without its content.
                msg is MsgFromUser && msg.isExpired -> entries += entry(msg, null, TYPE_DISAPPEARED)
                msg is MsgFromUser -> addContentEntries(entries, msg, msg, null, 0)
                else -> entries += entry(msg, null, serviceType(msg))
            }
        }
        return AdapterEntryList(entries)
    }

    private fun addContentEntries(to: MutableList<AdapterEntry>, msg: Msg, content: WithUserContent, nested: NestedMsg?, level: Int) {
        // A forwarded message opens with its sender row and closes with its time row, around its
        // text, attachments and its own forwards.
        if (nested != null) to += entry(msg, nested, TYPE_FWD_SENDER, level)
        if (content.text.isNotEmpty()) to += entry(msg, nested, TYPE_TEXT, level).apply { text = textBuilder.build(content.text) }
        attachBuilder.addEntries(to, content.attachList, msg, nested, level)
        // Each nested message serves as both the content and the nested tag of its rows, one level
        // deeper; a forward inside a forward gets level 2.
        content.nestedList.forEach { addContentEntries(to, msg, it, it, level + 1) }
        if (nested != null) to += entry(msg, nested, TYPE_TIME, level)
        // Keyboard and carousel rows come only from the top-level message, after all its nested
        // rows.
        if (content.botKeyboard != null && nested == null) to += entry(msg, null, TYPE_KEYBOARD)
        if (!content.carouselItems.isNullOrEmpty() && nested == null) to += entry(msg, null, TYPE_CAROUSEL)
    }

    private fun entry(msg: Msg, nested: NestedMsg?, viewType: Int, level: Int = 0) = AdapterEntry().apply {
        type = viewType
        scopeDate = MsgScopeBuilder.getScopeDate(msg)
        parentMsg = msg
        parentNestedMsg = nested
        nestedLevel = level
    }

    /**
     * Invites and kicks get a separate type when the actor is the member, that is, joining or
     * leaving by oneself; any other message falls to 16.
     */
    private fun serviceType(msg: Msg): Int = when (msg) {
        is MsgChatAvatarUpdate -> 17
        is MsgChatAvatarRemove -> 18
        is MsgChatCreate -> 19
        is MsgChatTitleUpdate -> 20
        is MsgChatMemberInvite -> if (msg.from == msg.member) 22 else 21
        is MsgChatMemberKick -> if (msg.from == msg.member) 24 else 23
        is MsgPin -> 25
        is MsgUnPin -> 26
        is MsgJoinByLink -> 27
        is MsgScreenshot -> 28
        else -> 16
    }

    private companion object {
        const val TYPE_FWD_SENDER = 49
        const val TYPE_TIME = 50
        const val TYPE_TEXT = 51
        const val TYPE_KEYBOARD = 96
        const val TYPE_CAROUSEL = 100
        const val TYPE_DISAPPEARED = 101
    }
}
