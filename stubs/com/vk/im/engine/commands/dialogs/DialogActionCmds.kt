/*
 * Part of the messenger engine stand-in (see ImEngine): a chat's conversation data, and the actions on a dialog
 * that its actions menu offers, each through the API and then the engine's memory.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.bridges.AuthBridge
import com.vk.core.extensions.values
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.ImEngineCmd
import com.vk.im.engine.internal.api_parsers.MsgApiParser
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import org.json.JSONObject

private fun <T> ImEngine.call(method: String, params: Map<String, Any>, parse: (JSONObject) -> T): T {
    val call = MethodCall.Builder().method(method)
    params.forEach { (k, v) -> call.param(k, v.toString()) }
    return manager.execute(call.build(), VKApiResponseParser { body -> parse(JSONObject(body)) })
}

/** Takes the title and members of the chats [chatIds] from their conversation data; the members that the messages name where it has none. */
class ChatsConversationCmd(private val chatIds: List<Int>) : ImEngineCmd<Unit>() {
    override fun onExecute(engine: ImEngine) {
        if (chatIds.isEmpty()) return
        val items = engine.call("messages.getConversationsById", mapOf("peer_ids" to chatIds.joinToString(","))) {
            val array = it.getJSONObject("response").getJSONArray("items")
            (0 until array.length()).map { i -> array.getJSONObject(i) }
        }
        chatIds.forEach { id ->
            val dialog = engine.dialogs[id] ?: return@forEach
            val settings = items.firstOrNull { it.getJSONObject("peer").getInt("id") == id }?.optJSONObject("chat_settings")
            settings?.optString("title")?.takeIf { it.isNotEmpty() }?.let { dialog.title = it }
            val active = settings?.optJSONArray("active_ids")
            dialog.memberIds = if (active != null) (0 until active.length()).map { active.getInt(it) }
            else engine.msgs.values().filter { it.dialogId == id && it.from.type == MemberType.USER }.map { it.from.id }.distinct()
        }
    }
}

/** Deletes all the messages of [dialogId] on the server; the dialog leaves the engine. */
class DialogClearCmd(private val dialogId: Int) : ImEngineCmd<Unit>() {
    override fun onExecute(engine: ImEngine) {
        engine.call("messages.deleteConversation", mapOf("peer_id" to dialogId)) { }
        engine.msgs.values().filter { it.dialogId == dialogId }.forEach { engine.msgs.remove(it.localId) }
        engine.dialogs.remove(dialogId)
        engine.notifyChanged(this)
    }
}

/** Turns the notifications of [dialogId] on or off for good. */
class DialogNotificationsCmd(private val dialogId: Int, private val enabled: Boolean) : ImEngineCmd<Unit>() {
    override fun onExecute(engine: ImEngine) {
        engine.call("account.setSilenceMode", mapOf("peer_id" to dialogId, "time" to if (enabled) 0 else -1, "sound" to if (enabled) 1 else 0)) { }
        engine.dialogs[dialogId]?.isNotificationsEnabled = enabled
        engine.notifyChanged(this)
    }
}

/** Adds the user [userId] to the chat [dialogId] (the signed-in user leaves it with [ChatLeaveCmd]); the service message comes with the sync. */
class ChatAddMemberCmd(private val dialogId: Int, private val userId: Int) : ImEngineCmd<Unit>() {
    override fun onExecute(engine: ImEngine) {
        engine.call("messages.addChatUser", mapOf("chat_id" to dialogId - Dialog.CHAT_ID_OFFSET, "user_id" to userId)) { }
        engine.sync()
    }
}

/** The signed-in user leaves the chat [dialogId]. */
class ChatLeaveCmd(private val dialogId: Int) : ImEngineCmd<Unit>() {
    override fun onExecute(engine: ImEngine) {
        engine.call("messages.removeChatUser", mapOf("chat_id" to dialogId - Dialog.CHAT_ID_OFFSET, "member_id" to AuthBridge.get().currentUserId())) { }
        engine.sync()
    }
}

/** Renames the chat [dialogId] to [title]. */
class ChatRenameCmd(private val dialogId: Int, private val title: String) : ImEngineCmd<Unit>() {
    override fun onExecute(engine: ImEngine) {
        engine.call("messages.editChat", mapOf("chat_id" to dialogId - Dialog.CHAT_ID_OFFSET, "title" to title)) { }
        engine.sync()
    }
}

/** The messages of [dialogId] whose text holds [query], latest first. */
class DialogSearchCmd(private val dialogId: Int, private val query: String) : ImEngineCmd<List<Msg>>() {
    override fun onExecute(engine: ImEngine): List<Msg> {
        val profiles = ProfilesSimpleInfo(engine.users)
        return engine.call("messages.search", mapOf("q" to query, "peer_id" to dialogId, "count" to 100)) {
            val items = it.getJSONObject("response").getJSONArray("items")
            (0 until items.length()).map { i -> MsgApiParser.parse(items.getJSONObject(i), profiles) }
        }
    }
}
