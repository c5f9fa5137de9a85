/*
 * Part of the API server stand-in (see ApiServer): the messenger's methods, over the store's
 * "messages" (API message objects, each with the "pts" at which it came), "longpoll" (server, key,
 * ts) and "account" (online_privacy_settings, business_notify_enabled, and the counts of message_requests and business_notify).
 */
package apiserver

import org.json.JSONArray
import org.json.JSONObject

class MessagesArea : ApiArea {

    override fun register(server: ApiServer) {
        // The messages since the client's pts, as long-poll events and as message objects.
        server.method("execute.imGetLongPollHistoryExtended") { call ->
            val clientPts = call.longParam("client_max_pts")
            val eventsLimit = call.intParam("events_limit")
            val messagesLimit = call.intParam("messages_limit")
            val longPoll = call.obj("longpoll")
            val account = call.obj("account")
            val all = messages(call.store)
            val since = all.filter { it.optLong("pts") > clientPts }.sortedBy { it.optLong("pts") }
            val response = JSONObject()
                    .put("server_time", System.currentTimeMillis() / 1000)
                    .put("server", JSONObject()
                            .put("server", longPoll.optString("server"))
                            .put("key", longPoll.optString("key"))
                            .put("ts", longPoll.optLong("ts"))
                            .put("pts", pts(call.store)))
                    .put("counters", JSONObject().put("messages", all.filter { it.optInt("out") == 0 && it.optInt("read_state", 1) == 0 }
                            .map { it.optInt("peer_id") }.distinct().size)
                            .put("message_requests", account.optInt("message_requests"))
                            .put("business_notify", account.optInt("business_notify")))
                    .put("business_notify_enabled", account.opt("business_notify_enabled") ?: 0)
                    .put("online_privacy_settings", account.optJSONObject("online_privacy_settings") ?: JSONObject().put("category", "all"))
                    .put("has_spaces_before", if (since.size > eventsLimit) 1 else 0)
            if (since.size <= eventsLimit) {
                val items = since.takeLast(messagesLimit)
                val userIds = items.flatMap { listOf(it.optInt("from_id"), it.optInt("peer_id")) }.filter { it in 1 until CHAT_ID_OFFSET }.distinct()
                val fields = call.params["user_fields"].orEmpty()
                response.put("history", JSONObject()
                        .put("history", JSONArray(since.map { newMsgEvent(it) }))
                        .put("messages", JSONObject().put("count", items.size).put("items", JSONArray(items)))
                        .put("profiles", JSONArray(userIds.mapNotNull { UsersArea.findUser(call.store, it) }.map { UsersArea.userView(it, fields) }))
                        .put("groups", JSONArray()))
            }
            response
        }

        // Deletes the stored messages with the given ids; each id answers 1 when it was there. With spam=1
        // the store's "spam" keeps the messages that went.
        server.method("messages.delete") { call ->
            val ids = call.param("message_ids").split(",").mapNotNull { it.trim().toIntOrNull() }
            val items = call.array("messages")
            val response = JSONObject()
            ids.forEach { id ->
                val index = (0 until items.length()).firstOrNull { items.getJSONObject(it).optInt("id") == id }
                if (index != null && call.params["spam"] == "1") call.array("spam").put(items.getJSONObject(index))
                if (index != null) items.remove(index)
                response.put(id.toString(), if (index != null) 1 else 0)
            }
            response
        }

        // Marks the incoming messages of a dialog up to start_message_id as read.
        server.method("messages.markAsRead") { call ->
            val peerId = call.intParam("peer_id")
            val upTo = call.intParam("start_message_id")
            messages(call.store).filter { it.optInt("peer_id") == peerId && it.optInt("out") == 0 && it.optInt("id") <= upTo }
                    .forEach { it.put("read_state", 1) }
            1
        }
    }

    companion object {
        const val CHAT_ID_OFFSET = 2000000000
        const val FLAG_UNREAD = 1
        const val FLAG_OUTBOX = 2
        const val FLAG_IMPORTANT = 8

        fun messages(store: JSONObject): List<JSONObject> {
            val items = store.optJSONArray("messages") ?: return emptyList()
            return (0 until items.length()).map { items.getJSONObject(it) }
        }

        /** The server's pts: the highest of the stored one and the messages'. */
        fun pts(store: JSONObject): Long =
                (messages(store).map { it.optLong("pts") } + (store.optJSONObject("longpoll")?.optLong("pts") ?: 0L)).maxOrNull() ?: 0L

        /** Stores a service message of the signed-in user in the peer's dialog, at the next pts; gives its id. */
        fun putServiceMessage(call: ApiCall, peerId: Int, action: JSONObject): Int {
            val all = messages(call.store)
            val id = (all.maxOfOrNull { it.optInt("id") } ?: 0) + 1
            call.array("messages").put(JSONObject()
                    .put("id", id)
                    .put("pts", pts(call.store) + 1)
                    .put("peer_id", peerId)
                    .put("from_id", call.obj("account").optInt("user_id"))
                    .put("date", System.currentTimeMillis() / 1000)
                    .put("out", 1)
                    .put("read_state", 1)
                    .put("conversation_message_id", (all.filter { it.optInt("peer_id") == peerId }.maxOfOrNull { it.optInt("conversation_message_id") } ?: 0) + 1)
                    .put("text", "")
                    .put("action", action)
                    .put("attachments", JSONArray())
                    .put("fwd_messages", JSONArray()))
            return id
        }

        /** Long-poll event 4 (new message): [4, id, flags, peer_id, date, text, extra, attachments, random_id, cmid, edit_time]. */
        private fun newMsgEvent(msg: JSONObject): JSONArray {
            val flags = (if (msg.optInt("out") == 1) FLAG_OUTBOX else 0) or (if (msg.optBoolean("important")) FLAG_IMPORTANT else 0) or
                    (if (msg.optInt("read_state", 1) == 0) FLAG_UNREAD else 0)
            val extra = JSONObject()
            if (msg.optInt("peer_id") >= CHAT_ID_OFFSET) extra.put("from", msg.optInt("from_id").toString())
            return JSONArray().put(4).put(msg.optInt("id")).put(flags).put(msg.optInt("peer_id")).put(msg.optLong("date"))
                    .put(msg.optString("text")).put(extra).put(JSONObject()).put(msg.optInt("random_id"))
                    .put(msg.optInt("conversation_message_id")).put(0)
        }
    }
}
