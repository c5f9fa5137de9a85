/*
 * Part of the API server stand-in (see ApiServer): service messages that the account sends, stored
 * among the store's "messages" with the next pts, so that the long-poll history returns them.
 */
package apiserver

import org.json.JSONArray
import org.json.JSONObject

class MessagesServiceArea : ApiArea {

    override fun register(server: ApiServer) {
        // A service message by its action type; the answer is the new message's id.
        server.method("messages.sendService") { call ->
            val peerId = call.intParam("peer_id")
            val actionType = call.param("action_type")
            if (actionType !in ACTION_TYPES) throw ApiError(100, "One of the parameters specified was missing or invalid: action_type is invalid")
            val messages = call.array("messages")
            val all = MessagesArea.messages(call.store)
            val id = (all.map { it.optInt("id") }.maxOrNull() ?: 0) + 1
            messages.put(JSONObject()
                    .put("id", id)
                    .put("pts", MessagesArea.pts(call.store) + 1)
                    .put("peer_id", peerId)
                    .put("from_id", call.obj("account").optInt("user_id"))
                    .put("date", System.currentTimeMillis() / 1000)
                    .put("out", 1)
                    .put("read_state", 1)
                    .put("conversation_message_id", all.count { it.optInt("peer_id") == peerId } + 1)
                    .put("text", "")
                    .put("action", JSONObject().put("type", actionType))
                    .put("attachments", JSONArray())
                    .put("fwd_messages", JSONArray()))
            id
        }
    }

    private companion object {
        val ACTION_TYPES = setOf("chat_screenshot")
    }
}
