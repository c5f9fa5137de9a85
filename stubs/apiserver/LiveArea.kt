/*
 * Part of the API server stand-in (see ApiServer): the live streams, their comments and events, the bans,
 * friends and community membership that the live chat changes, and the gifts of a stream, over the
 * store's "live_videos", "video_comments", "live_events", "users", "groups", "gift_catalog" and "gift_balance".
 */
package apiserver

import org.json.JSONArray
import org.json.JSONObject

class LiveArea : ApiArea {

    override fun register(server: ApiServer) {
        server.method("video.getLiveStreams") { call -> JSONObject().put("items", call.array("live_videos")) }
        server.method("video.getComments") { call ->
            val video = findVideo(call)
            val offset = call.optIntParam("offset", 0)
            val items = comments(call).filter { it.optInt("video_id") == video.optInt("id") }.sortedBy { it.optInt("id") }.drop(offset).take(call.optIntParam("count", 100))
            // count is the size of the page left after offset and count, not the video's total
            // comments as in the VK API. The sort parameter is ignored, so comments always come in
            // ascending id order.
            val out = JSONObject().put("count", items.size).put("items", JSONArray(items))
            if (call.optIntParam("extended", 0) == 1) {
                val fields = call.params["fields"].orEmpty()
                out.put("profiles", JSONArray(items.mapNotNull { UsersArea.findUser(call.store, it.optInt("from_id")) }.distinct().map { UsersArea.userView(it, fields) }))
                out.put("groups", JSONArray(items.mapNotNull { findGroup(call, -it.optInt("from_id")) }.distinct()))
            }
            out
        }
        server.method("video.getLiveEvents") { call ->
            val video = findVideo(call)
            val events = call.array("live_events").let { e -> (0 until e.length()).map { e.getJSONObject(it) } }
                    .filter { it.optInt("owner_id") == video.optInt("owner_id") && it.optInt("video_id") == video.optInt("id") }
                    .drop(call.optIntParam("offset", 0))
            val ids = events.flatMap { listOf(it.optInt("from_id"), it.optInt("target_id")) }.distinct()
            JSONObject().put("count", events.size).put("items", JSONArray(events))
                    .put("profiles", JSONArray(ids.mapNotNull { UsersArea.findUser(call.store, it) }.map { UsersArea.userView(it, call.params["fields"].orEmpty()) }))
                    .put("groups", JSONArray(ids.mapNotNull { findGroup(call, -it) }))
        }
        server.method("video.createComment") { call ->
            val video = findVideo(call)
            if (video.optInt("can_comment", 1) == 0) throw ApiError(801, "Comments for this video are closed")
            val id = (comments(call).maxOfOrNull { it.optInt("id") } ?: 0) + 1
            // The comment is always from the signed-in user. The from_group and reply_to_comment
            // parameters, which the VK API accepts, are ignored here.
            call.array("video_comments").put(JSONObject().put("id", id).put("owner_id", video.optInt("owner_id")).put("video_id", video.optInt("id"))
                    .put("from_id", call.store.getJSONObject("account").optInt("user_id")).put("text", call.param("message"))
                    .put("date", System.currentTimeMillis() / 1000).put("likes", JSONObject().put("count", 0).put("user_likes", 0)))
            id
        }
        server.method("video.deleteComment") { call ->
            val list = call.array("video_comments")
            val index = (0 until list.length()).firstOrNull {
                list.getJSONObject(it).optInt("owner_id") == call.intParam("owner_id") && list.getJSONObject(it).optInt("id") == call.intParam("comment_id")
            } ?: throw ApiError(100, "Comment not found")
            list.remove(index)
            1
        }
        server.method("groups.ban") { call -> ban(call.array("group_bans"), "${call.intParam("group_id")}_${call.intParam("owner_id")}", true) }
        server.method("groups.unban") { call -> ban(call.array("group_bans"), "${call.intParam("group_id")}_${call.intParam("owner_id")}", false) }
        server.method("account.ban") { call -> ban(call.array("account_bans"), call.intParam("owner_id").toString(), true) }
        server.method("account.unban") { call -> ban(call.array("account_bans"), call.intParam("owner_id").toString(), false) }
        server.method("groups.join") { call -> group(call).put("is_member", 1); 1 }
        server.method("groups.leave") { call -> group(call).put("is_member", 0); 1 }
        // The user becomes a friend at once and the answer is always 1. The VK API's friends.add
        // sends a request unless one is pending, and answers 1, 2 or 4.
        server.method("friends.add") { call -> user(call).put("is_friend", 1); 1 }
        server.method("friends.delete") { call ->
            user(call).put("is_friend", 0)
            JSONObject().put("success", 1).put("friend_deleted", 1)
        }
        server.method("gifts.getCatalog") { call ->
            JSONObject().put("balance", call.store.optInt("gift_balance")).put("items", call.array("gift_catalog"))
        }
        server.method("gifts.send") { call ->
            findVideo(call)
            val catalog = call.array("gift_catalog")
            val gift = (0 until catalog.length()).map { catalog.getJSONObject(it) }.firstOrNull { it.optInt("id") == call.intParam("gift_id") }
                    ?: throw ApiError(100, "Gift not found")
            val balance = call.store.optInt("gift_balance") - gift.getInt("price")
            if (balance < 0) throw ApiError(100, "Not enough votes")
            call.store.put("gift_balance", balance)
            call.array("sent_gifts").put(JSONObject().put("gift_id", gift.getInt("id")).put("owner_id", call.intParam("owner_id")).put("video_id", call.intParam("video_id")))
            JSONObject().put("balance", balance)
        }
    }

    private fun comments(call: ApiCall) = call.array("video_comments").let { c -> (0 until c.length()).map { c.getJSONObject(it) } }

    private fun findVideo(call: ApiCall): JSONObject =
            NewsfeedArea.find(call.array("live_videos"), call.intParam("owner_id"), call.intParam("video_id")) ?: throw ApiError(100, "Video not found")

    private fun findGroup(call: ApiCall, id: Int): JSONObject? = call.array("groups").let { g -> (0 until g.length()).map { g.getJSONObject(it) } }.firstOrNull { it.optInt("id") == id }

    private fun group(call: ApiCall) = findGroup(call, call.intParam("group_id")) ?: throw ApiError(100, "Invalid group id")

    private fun user(call: ApiCall) = UsersArea.findUser(call.store, call.intParam("user_id")) ?: throw ApiError(113, "Invalid user id")

    /** Adds [key] to or removes it from the ban list. */
    private fun ban(list: JSONArray, key: String, banned: Boolean): Int {
        val index = (0 until list.length()).firstOrNull { list.getString(it) == key }
        if (banned && index == null) list.put(key)
        if (!banned && index != null) list.remove(index)
        return 1
    }
}
