/*
 * Part of the API server stand-in (see ApiServer): the conversations' settings kept in the store's
 * "conversations" ({"peer": {"id"}, "conversation_bar": {icon, text, buttons}}), and the events
 * that callback buttons send ("message_events").
 */
package apiserver

import org.json.JSONArray
import org.json.JSONObject

class ConversationsArea : ApiArea {

    override fun register(server: ApiServer) {
        server.method("messages.getConversationsById") { call ->
            val ids = call.param("peer_ids").split(",").map { it.trim().toIntOrNull() ?: throw ApiError(100, "One of the parameters specified was missing or invalid: peer_ids not integer") }
            val items = ids.map { id -> find(call, id) ?: JSONObject().put("peer", JSONObject().put("id", id)) }
            JSONObject().put("count", items.size).put("items", JSONArray(items))
        }
        server.method("messages.hideConversationBar") { call ->
            find(call, call.intParam("peer_id"))?.remove("conversation_bar") ?: throw ApiError(100, "One of the parameters specified was missing or invalid: the conversation has no bar")
            1
        }
        server.method("messages.sendMessageEvent") { call ->
            call.array("message_events").put(JSONObject().put("peer_id", call.intParam("peer_id")).put("payload", call.param("payload")))
            1
        }
    }

    private fun find(call: ApiCall, peerId: Int): JSONObject? {
        val items = call.array("conversations")
        return (0 until items.length()).map { items.getJSONObject(it) }.firstOrNull { it.optJSONObject("peer")?.optInt("id") == peerId }
    }
}
