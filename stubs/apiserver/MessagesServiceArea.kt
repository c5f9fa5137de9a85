/*
 * Part of the API server stand-in (see ApiServer): service messages that the account sends, stored
 * among the store's "messages" with the next pts, so that the long-poll history returns them.
 */
package apiserver

import org.json.JSONObject

class MessagesServiceArea : ApiArea {

    override fun register(server: ApiServer) {
        // A service message by its action type; the answer is the new message's id.
        server.method("messages.sendService") { call ->
            val peerId = call.intParam("peer_id")
            val actionType = call.param("action_type")
            if (actionType !in ACTION_TYPES) throw ApiError(100, "One of the parameters specified was missing or invalid: action_type is invalid")
            MessagesArea.putServiceMessage(call, peerId, JSONObject().put("type", actionType))
        }
    }

    private companion object {
        val ACTION_TYPES = setOf("chat_screenshot")
    }
}
