/*
 * Part of the API server stand-in (see ApiServer): the actions on a dialog, over the store's "messages" and
 * "conversations": clearing its history, its notifications ("push_settings"), searching it, and a chat's
 * members and title ("chat_settings": title, active_ids), each change of a chat leaving its service message.
 */
package apiserver

import org.json.JSONArray
import org.json.JSONObject

class DialogActionsArea : ApiArea {

    override fun register(server: ApiServer) {
        server.method("messages.deleteConversation") { call ->
            val peerId = call.intParam("peer_id")
            val items = call.array("messages")
            val ids = (items.length() - 1 downTo 0).filter { items.getJSONObject(it).optInt("peer_id") == peerId }
            val last = ids.maxOfOrNull { items.getJSONObject(it).optInt("id") } ?: throw ApiError(100, "One of the parameters specified was missing or invalid: no messages with peer_id")
            ids.forEach { items.remove(it) }
            JSONObject().put("last_deleted_id", last)
        }
        server.method("account.setSilenceMode") { call ->
            val time = call.intParam("time")
            conversation(call, call.intParam("peer_id")).put("push_settings", JSONObject()
                    .put("disabled_forever", time == -1).put("disabled_until", maxOf(time, 0)).put("no_sound", call.optIntParam("sound", 1) == 0))
            1
        }
        server.method("messages.search") { call ->
            val query = call.param("q").lowercase()
            val peerId = call.optIntParam("peer_id", 0)
            val found = MessagesArea.messages(call.store).filter { (peerId == 0 || it.optInt("peer_id") == peerId) && it.optString("text").lowercase().contains(query) }
                    .sortedByDescending { it.optLong("date") }.take(call.optIntParam("count", 20))
            // Here count is the size of the page that count leaves, and offset is not read. The VK
            // API's messages.search gives the total number of matches as count.
            JSONObject().put("count", found.size).put("items", JSONArray(found))
        }
        server.method("messages.addChatUser") { call ->
            val userId = call.intParam("user_id")
            UsersArea.findUser(call.store, userId) ?: throw ApiError(100, "One of the parameters specified was missing or invalid: user_id")
            val active = chatSettings(call).getJSONArray("active_ids")
            if ((0 until active.length()).any { active.getInt(it) == userId }) throw ApiError(15, "Access denied: user already in the chat")
            active.put(userId)
            MessagesArea.putServiceMessage(call, MessagesArea.CHAT_ID_OFFSET + call.intParam("chat_id"), JSONObject().put("type", "chat_invite_user").put("member_id", userId))
            1
        }
        server.method("messages.removeChatUser") { call ->
            val memberId = call.intParam("member_id")
            val active = chatSettings(call).getJSONArray("active_ids")
            val index = (0 until active.length()).firstOrNull { active.getInt(it) == memberId } ?: throw ApiError(935, "User not found in chat")
            active.remove(index)
            MessagesArea.putServiceMessage(call, MessagesArea.CHAT_ID_OFFSET + call.intParam("chat_id"), JSONObject().put("type", "chat_kick_user").put("member_id", memberId))
            1
        }
        server.method("messages.editChat") { call ->
            val title = call.param("title")
            chatSettings(call).put("title", title)
            MessagesArea.putServiceMessage(call, MessagesArea.CHAT_ID_OFFSET + call.intParam("chat_id"), JSONObject().put("type", "chat_title_update").put("text", title))
            1
        }
    }

    private fun conversation(call: ApiCall, peerId: Int): JSONObject {
        val items = call.array("conversations")
        return (0 until items.length()).map { items.getJSONObject(it) }.firstOrNull { it.optJSONObject("peer")?.optInt("id") == peerId }
                ?: JSONObject().put("peer", JSONObject().put("id", peerId)).also { items.put(it) }
    }

    /** The chat_id's settings; a chat stored without them has its senders and the signed-in user as members, and the title its messages gave it. */
    private fun chatSettings(call: ApiCall): JSONObject {
        val peerId = MessagesArea.CHAT_ID_OFFSET + call.intParam("chat_id")
        val msgs = MessagesArea.messages(call.store).filter { it.optInt("peer_id") == peerId }
        val conversation = conversation(call, peerId)
        conversation.optJSONObject("chat_settings")?.let { return it }
        if (msgs.isEmpty()) throw ApiError(100, "One of the parameters specified was missing or invalid: chat_id")
        val title = msgs.sortedBy { it.optInt("id") }.mapNotNull { it.optJSONObject("action") }
                .lastOrNull { it.optString("type") == "chat_create" || it.optString("type") == "chat_title_update" }?.optString("text").orEmpty()
        val members = (msgs.map { it.optInt("from_id") }.filter { it > 0 } + call.obj("account").optInt("user_id")).distinct()
        return JSONObject().put("title", title).put("active_ids", JSONArray(members)).also { conversation.put("chat_settings", it) }
    }
}
