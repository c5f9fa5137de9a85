/*
 * Builds a Msg from an API message object. parse picks the Msg subclass from the action type, or
 * MsgFromUser when there is no action, and fills the fields of that kind. It then sets the fields
 * that every message shares. A user's message gets its nested messages, attachments, bot keyboard
 * and carousel from the private helpers. These recurse: nested calls itself for forwards inside
 * forwards, and attach calls attaches again for a wall post's own attachments. Every list helper
 * builds on objects, and times given in seconds are stored in milliseconds.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachArticle
import com.vk.im.engine.models.attaches.AttachArtist
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachCall
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachEvent
import com.vk.im.engine.models.attaches.AttachGiftSimple
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct
import com.vk.im.engine.models.attaches.AttachGraffiti
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachMap
import com.vk.im.engine.models.attaches.AttachMarket
import com.vk.im.engine.models.attaches.AttachMiniApp
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.attaches.AttachMoneyTransfer
import com.vk.im.engine.models.attaches.AttachNarrative
import com.vk.im.engine.models.attaches.AttachPlaylist
import com.vk.im.engine.models.attaches.AttachPodcastEpisode
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachStory
import com.vk.im.engine.models.attaches.AttachUnsupported
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.attaches.AttachWallReply
import com.vk.im.engine.models.attaches.Video
import com.vk.im.engine.models.content.MoneyRequestChat
import com.vk.im.engine.models.content.MoneyRequestPersonal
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
        // With no "action" object, action?.optString yields null, and that null is the case that
        // selects a user's message. An action with no "type" gives the empty string from
        // optString, which falls through to MsgUnsupported.
        val action = json.optJSONObject("action")
        val msg = when (action?.optString("type")) {
            null -> MsgFromUser().also {
                it.title = json.optString("title")
                it.text = json.optString("text")
                it.nestedList = nested(json)
                it.attachList = attaches(json)
                // A keyboard without a "buttons" array leaves botKeyboard null, the same as having
                // no keyboard.
                it.botKeyboard = json.optJSONObject("keyboard")?.let { k -> keyboard(k.optJSONArray("buttons")) }
                // Only a template whose type is "carousel" is read; each element becomes one item
                // whose buttons form a single row. Any other template, or none, leaves
                // carouselItems null.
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
        // The "id", "peer_id", "date" and "from_id" fields are read with get calls and throw
        // JSONException when absent; every other field falls back to a default.
        msg.vkId = json.getInt("id")
        // The local id is set to the same value as the server id.
        msg.localId = msg.vkId
        msg.dialogId = json.getInt("peer_id")
        // Seconds become milliseconds: a date of 1500000000 becomes 1500000000000, which needs a
        // Long, so the field is read with getLong.
        msg.time = json.getLong("date") * 1000
        msg.from = member(json.getInt("from_id"))
        // An "out" of 0, or no "out" at all, marks the message incoming; any other value marks it
        // outgoing.
        msg.isIncoming = json.optInt("out") == 0
        msg.isImportant = json.optBoolean("important")
        msg.isExpired = json.optBoolean("is_expired")
        return msg
    }

    /** A sender's id: a user's is positive, a community's negative. */
    @JvmStatic
    fun member(id: Int) = when {
        // Ids from 1 up to, but not including, Dialog.CHAT_ID_OFFSET are users. A negative id is a
        // community stored under its positive value, so -42 becomes Member(GROUP, 42). Zero and
        // ids at or above the offset become the UNKNOWN member with id 0.
        id in 1 until Dialog.CHAT_ID_OFFSET -> Member(MemberType.USER, id)
        id < 0 -> Member(MemberType.GROUP, -id)
        else -> Member()
    }

    /** The forwarded messages, then the replied-to one. */
    private fun nested(json: JSONObject): List<NestedMsg> {
        // Forwarded messages come first, in their array order, and the reply, if there is one,
        // comes last. Each is read with optional getters, so missing fields default instead of
        // throwing. Its own forwards and reply are read by this same function recursively.
        val list = json.optJSONArray("fwd_messages")?.let { objects(it) }.orEmpty() + listOfNotNull(json.optJSONObject("reply_message"))
        return list.map {
            NestedMsg(it.optInt("id"), it.optLong("date") * 1000, member(it.optInt("from_id")), it.optString("title"), it.optString("text"),
                    attaches(it), nested(it), it.optJSONObject("keyboard")?.let { k -> keyboard(k.optJSONArray("buttons")) })
        }
    }

    /** A keyboard's "buttons": rows of buttons. */
    private fun keyboard(rows: JSONArray?): BotKeyboard? = rows?.let { BotKeyboard((0 until it.length()).map { r -> buttons(it.getJSONArray(r)) }) }

    /** A carousel item's "buttons": one row. */
    private fun row(buttons: JSONArray?): BotKeyboard? = buttons?.let { BotKeyboard(listOf(buttons(it))) }

    /**
     * Each button must have an "action" object, because getJSONObject throws when it is missing;
     * its type, label and payload default to empty strings.
     */
    private fun buttons(row: JSONArray) = objects(row).map { button ->
        val action = button.getJSONObject("action")
        BotButton(action.optString("type"), action.optString("label"), action.optString("payload"))
    }

    /** A message's attachments (and its place, as a map); a kind that this version can't show is unsupported. */
    private fun attaches(json: JSONObject): List<Attach> =
            json.optJSONArray("attachments")?.let { objects(it) }.orEmpty().map { attach(it) } +
                    listOfNotNull(json.optJSONObject("geo")?.let { g -> AttachMap(g.optJSONObject("place")?.optString("title").orEmpty()) })

    /**
     * The content sits under a key named by the type itself, as in {"type": "photo", "photo":
     * {...}}.
     */
    private fun attach(a: JSONObject): Attach {
        val type = a.optString("type")
        // When that key is absent, an empty object is used instead, so every field below falls
        // back to its default rather than throwing.
        val o = a.optJSONObject(type) ?: JSONObject()
        // A type not listed here, including an empty one, becomes AttachUnsupported with the type
        // string as its title.
        return when (type) {
            "photo" -> AttachImage(o.optInt("id"), images(o.optJSONArray("sizes")))
            "video" -> AttachVideo(Video(o.optString("title"), o.optInt("live") == 1, images(o.optJSONArray("image"))))
            "doc" -> AttachDoc(o.optString("title"), o.optString("ext"), o.optLong("size"), o.optLong("date") * 1000, o.optString("url"),
                    images(o.optJSONObject("preview")?.optJSONObject("photo")?.optJSONArray("sizes")))
            "audio_message" -> AttachAudioMsg(o.optInt("id"), o.optInt("duration"), o.has("transcript"), o.optString("transcript"), o.optString("link_ogg"))
            "audio" -> AttachAudio(o.optInt("id"), o.optString("artist"), o.optString("title"))
            "sticker" -> AttachSticker(Sticker(o.optInt("sticker_id"), images(o.optJSONArray("images"))))
            "link" -> AttachLink(o.optString("url"), o.optString("title"), o.has("product"), images(o.optJSONObject("photo")?.optJSONArray("sizes")))
            "market" -> AttachMarket(o.optString("title"), o.optInt("availability") == 0)
            "podcast" -> AttachPodcastEpisode(o.optString("title"))
            "money_request" -> AttachMoneyRequest(o.optJSONObject("amount").let { m ->
                val amount = m?.optString("amount")?.toLongOrNull() ?: 0L
                // The amount is read from its string form, so a missing amount or one that is not
                // a whole number, such as "10.5", gives 0; a missing currency gives an empty name.
                val currency = m?.optJSONObject("currency")?.optString("name").orEmpty()
                // A request that has "total_amount" becomes a chat request and any other a
                // personal one; both get the same amount and currency.
                if (o.has("total_amount")) MoneyRequestChat(amount, currency) else MoneyRequestPersonal(amount, currency)
            }).also { it.title = o.optJSONObject("amount")?.optString("text").orEmpty() }
            "money_transfer" -> AttachMoneyTransfer(o.optJSONObject("amount")?.optString("text").orEmpty())
            "wall" -> AttachWall(o.optString("text"), attaches(o))
            "wall_reply" -> AttachWallReply(o.optString("text"))
            "gift" -> if (o.has("stickers_product_id")) AttachGiftStickersProduct() else AttachGiftSimple()
            "graffiti" -> AttachGraffiti()
            "story" -> AttachStory()
            "poll" -> AttachPoll(o.optString("question"))
            "article" -> AttachArticle(o.optString("title"))
            "artist" -> AttachArtist(o.optString("name"))
            "call" -> AttachCall(o.optString("state"))
            "event" -> AttachEvent(o.optString("text"))
            "narrative" -> AttachNarrative(o.optString("title"))
            "mini_app" -> AttachMiniApp(o.optJSONObject("app")?.optString("title").orEmpty())
            "audio_playlist" -> AttachPlaylist(o.optString("title"))
            else -> AttachUnsupported(type)
        }
    }

    /** Sizes of a picture: "src" in older objects, "url" in newer ones. */
    private fun images(sizes: JSONArray?) = ImageList(sizes?.let { objects(it) }.orEmpty().map {
        // A non-empty "url" wins; otherwise "src" is used, and the url is empty when both are
        // missing.
        Image(it.optInt("width"), it.optInt("height"), it.optString("url").ifEmpty { it.optString("src") })
    })

    /**
     * Every entry must be an object; getJSONObject throws on any other kind of entry.
     */
    private fun objects(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }
}
