package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatAvatarRemove
import com.vk.im.engine.models.messages.MsgChatAvatarUpdate
import com.vk.im.engine.models.messages.MsgChatCreate
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberInviteByMr
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgJoinByLink
import com.vk.im.engine.models.messages.MsgPin
import com.vk.im.engine.models.messages.MsgScreenshot
import com.vk.im.engine.models.messages.MsgUnPin
import com.vk.im.engine.models.messages.MsgUnsupported
import com.vk.im.engine.models.messages.NestedMsg
import org.json.JSONArray
import org.json.JSONObject

object MsgApiParser {

    /**
     * An API message object: a user's message, or a service message by its "action". Its local id
     * is its server id. [profiles] holds the users that the response names.
     */
    @JvmStatic
    fun parse(json: JSONObject, profiles: ProfilesSimpleInfo): Msg {
        val action = json.optJSONObject("action")
        val msg = when (action?.optString("type")) {
            null -> MsgFromUser().also {
                it.title = json.optString("title")
                it.text = json.optString("text")
                it.nestedList = nested(json)
                it.attachList = docs(json)
                it.botKeyboard = json.optJSONObject("keyboard")?.let { k -> keyboard(k.optJSONArray("buttons")) }
                it.carouselItems = json.optJSONObject("template")?.takeIf { t -> t.optString("type") == "carousel" }
                        ?.optJSONArray("elements")?.let { elements -> objects(elements).map { e -> CarouselItem(e.optString("title"), row(e.optJSONArray("buttons"))) } }
            }
            "chat_create" -> MsgChatCreate().also { it.title = action.optString("text") }
            "chat_kick_user" -> MsgChatMemberKick().also { it.member = member(action.getInt("member_id")) }
            "chat_title_update" -> MsgChatTitleUpdate().also { it.title = action.optString("text") }
            "chat_photo_update" -> MsgChatAvatarUpdate()
            "chat_photo_remove" -> MsgChatAvatarRemove()
            "chat_invite_user" -> MsgChatMemberInvite().also { it.member = member(action.getInt("member_id")) }
            "chat_invite_user_by_message_request" -> MsgChatMemberInviteByMr().also { it.member = member(action.getInt("member_id")) }
            "chat_invite_user_by_link" -> MsgJoinByLink()
            "chat_pin_message" -> MsgPin()
            "chat_unpin_message" -> MsgUnPin()
            "chat_screenshot" -> MsgScreenshot()
            else -> MsgUnsupported()
        }
        msg.vkId = json.getInt("id")
        msg.localId = msg.vkId
        msg.dialogId = json.getInt("peer_id")
        msg.time = json.getLong("date") * 1000
        msg.from = member(json.getInt("from_id"))
        msg.isIncoming = json.optInt("out") == 0
        msg.isImportant = json.optBoolean("important")
        msg.isExpired = json.optBoolean("is_expired")
        return msg
    }

    /** A sender's id: a user's is positive, a community's negative. */
    @JvmStatic
    fun member(id: Int) = when {
        id in 1 until Dialog.CHAT_ID_OFFSET -> Member(MemberType.USER, id)
        id < 0 -> Member(MemberType.GROUP, -id)
        else -> Member()
    }

    /** The forwarded messages, then the replied-to one. */
    private fun nested(json: JSONObject): List<NestedMsg> {
        val list = json.optJSONArray("fwd_messages")?.let { objects(it) }.orEmpty() + listOfNotNull(json.optJSONObject("reply_message"))
        return list.map {
            NestedMsg(it.optInt("id"), it.optLong("date") * 1000, member(it.optInt("from_id")), it.optString("title"), it.optString("text"),
                    emptyList(), nested(it), it.optJSONObject("keyboard")?.let { k -> keyboard(k.optJSONArray("buttons")) })
        }
    }

    /** A keyboard's "buttons": rows of buttons. */
    private fun keyboard(rows: JSONArray?): BotKeyboard? = rows?.let { BotKeyboard((0 until it.length()).map { r -> buttons(it.getJSONArray(r)) }) }

    /** A carousel item's "buttons": one row. */
    private fun row(buttons: JSONArray?): BotKeyboard? = buttons?.let { BotKeyboard(listOf(buttons(it))) }

    private fun buttons(row: JSONArray) = objects(row).map { button ->
        val action = button.getJSONObject("action")
        BotButton(action.optString("type"), action.optString("label"), action.optString("payload"))
    }

    /** The photos, documents and voice messages among the attachments, with their sizes as images. */
    private fun docs(json: JSONObject): List<Attach> = json.optJSONArray("attachments")?.let { objects(it) }.orEmpty()
            .filter { it.optString("type") in listOf("doc", "photo", "audio_message") }
            .map { a ->
                if (a.optString("type") == "audio_message") a.getJSONObject("audio_message").let { v ->
                    AttachAudioMsg(v.optInt("id"), v.optInt("duration"), v.has("transcript"), v.optString("transcript"), v.optString("link_ogg"))
                } else if (a.optString("type") == "photo") a.getJSONObject("photo").let { p ->
                    AttachImage(p.optInt("id"), ImageList(objects(p.getJSONArray("sizes")).map { Image(it.optInt("width"), it.optInt("height"), it.optString("url")) }))
                } else a.getJSONObject("doc").let { d ->
                    val sizes = d.optJSONObject("preview")?.optJSONObject("photo")?.optJSONArray("sizes")?.let { objects(it) }.orEmpty()
                    AttachDoc(d.optString("title"), d.optString("ext"), d.optLong("size"), d.optLong("date") * 1000, d.optString("url"),
                            ImageList(sizes.map { Image(it.optInt("width"), it.optInt("height"), it.optString("src")) }))
                }
            }

    private fun objects(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }
}
