/* Part of the API server stand-in (see ApiServer): the feed's, wall's and likes' methods, over the store's "posts", "html5_entries" and "wall_comments". */
package apiserver

import org.json.JSONArray
import org.json.JSONObject

class NewsfeedArea : ApiArea {

    override fun register(server: ApiServer) {
        server.method("newsfeed.get") { call ->
            val bans = call.array("newsfeed_bans").let { b -> (0 until b.length()).map { b.getInt(it) } } +
                    call.array("wall_unsubscribed").let { b -> (0 until b.length()).map { b.getInt(it) } }
            val ignored = call.array("newsfeed_ignored").let { b -> (0 until b.length()).map { b.getString(it) } } +
                    call.array("newsfeed_unsubscribed").let { b -> (0 until b.length()).map { b.getString(it) } }
            val filters = call.params["filters"]?.split(",") ?: listOf("post")
            // The newest first: the posts and the HTML5 entries ("html5_entries": owner_id, id, date, url).
            val entries = posts(call).map { "post" to it } + call.array("html5_entries").let { h -> (0 until h.length()).map { "html5" to h.getJSONObject(it) } }
            val items = JSONArray()
            entries.filter { (type, it) -> type in filters && it.optInt("deleted") == 0 && it.optInt("owner_id") !in bans && key(it) !in ignored }
                    .sortedByDescending { it.second.optInt("date") }.forEach { (type, it) ->
                        items.put(JSONObject(it.toString()).put("type", type).put("source_id", it.optInt("owner_id")).put("post_id", it.optInt("id")))
                    }
            // Every matching item comes at once, with no count limit and no next_from for paging
            // as in the VK API's newsfeed.get. Profiles and groups are all the stored users and
            // groups, not just the items' sources.
            JSONObject().put("items", items).put("profiles", call.array("users")).put("groups", call.array("groups"))
        }
        server.method("wall.getById") { call ->
            val items = JSONArray()
            call.param("posts").split(",").forEach { id ->
                val (ownerId, postId) = id.split("_").map { it.toIntOrNull() ?: throw ApiError(100, "Invalid post id: $id") }
                find(call.array("posts"), ownerId, postId)?.takeIf { it.optInt("deleted") == 0 }?.let { items.put(it) }
            }
            // Profiles and groups come even without extended=1 and hold all the stored users and
            // groups. The VK API returns them only with extended=1, and only for the posts'
            // authors.
            JSONObject().put("items", items).put("profiles", call.array("users")).put("groups", call.array("groups"))
        }
        server.method("wall.getComments") { call ->
            val post = findPost(call, call.intParam("owner_id"), call.intParam("post_id"))
            val comments = call.array("wall_comments").let { c -> (0 until c.length()).map { c.getJSONObject(it) } }
                    .filter { it.optInt("owner_id") == post.optInt("owner_id") && it.optInt("post_id") == post.optInt("id") }
            // count is the number of all matches, and offset, count and sort are ignored. The VK
            // API pages and sorts the comments.
            JSONObject().put("count", comments.size).put("items", JSONArray(comments))
                    .put("profiles", call.array("users")).put("groups", call.array("groups"))
        }
        server.method("newsfeed.getPostTopics") { call -> JSONObject().put("items", call.array("post_topics")) }
        server.method("groups.getById") { call ->
            val id = call.intParam("group_id")
            val groups = call.array("groups")
            JSONArray().put((0 until groups.length()).map { groups.getJSONObject(it) }.firstOrNull { it.optInt("id") == id }
                    ?: throw ApiError(100, "Invalid group id"))
        }
        server.method("likes.add") { call -> like(call, true) }
        server.method("likes.delete") { call -> like(call, false) }
        postMethod(server, "wall.delete") { it.put("deleted", 1) }
        postMethod(server, "wall.restore") { it.put("deleted", 0) }
        postMethod(server, "wall.pin") { it.put("is_pinned", 1) }
        postMethod(server, "wall.unpin") { it.put("is_pinned", 0) }
        postMethod(server, "wall.archive") { it.put("is_archived", 1) }
        postMethod(server, "wall.reveal") { it.put("is_archived", 0) }
        postMethod(server, "wall.closeComments") { it.getJSONObject("comments").put("can_post", 0) }
        postMethod(server, "wall.openComments") { it.getJSONObject("comments").put("can_post", 1) }
        server.method("wall.edit") { call ->
            findPost(call, call.intParam("owner_id"), call.intParam("post_id")).put("text", call.params["message"].orEmpty())
            JSONObject().put("post_id", call.intParam("post_id"))
        }
        server.method("newsfeed.setPostTopic") { call ->
            findPost(call, call.intParam("owner_id"), call.intParam("post_id")).put("topic_id", call.intParam("topic_id"))
            1
        }
        server.method("newsfeed.addBan") { call ->
            call.params["user_ids"]?.split(",")?.forEach { call.array("newsfeed_bans").put(it.toInt()) }
            call.params["group_ids"]?.split(",")?.forEach { call.array("newsfeed_bans").put(-it.toInt()) }
            1
        }
        server.method("newsfeed.ignoreItem") { call ->
            if (call.param("type") == "wall") call.array("newsfeed_ignored").put("${call.intParam("owner_id")}_${call.intParam("item_id")}")
            1
        }
        server.method("fave.addPost") { call ->
            findPost(call, call.intParam("owner_id"), call.intParam("id"))
            call.array("fave_posts").put("${call.intParam("owner_id")}_${call.intParam("id")}")
            1
        }
        // An item unsubscribed from leaves the feed; so do the posts of an owner whose wall is unsubscribed from.
        server.method("newsfeed.unsubscribe") { call ->
            call.array("newsfeed_unsubscribed").put("${call.intParam("owner_id")}_${call.intParam("item_id")}")
            1
        }
        server.method("wall.subscribe") { call ->
            val owners = call.array("wall_unsubscribed")
            (owners.length() - 1 downTo 0).filter { owners.getInt(it) == call.intParam("owner_id") }.forEach { owners.remove(it) }
            1
        }
        server.method("wall.unsubscribe") { call -> call.array("wall_unsubscribed").put(call.intParam("owner_id")); 1 }
        for (name in listOf("newsfeed.doubtCategory", "adsint.hideAd")) {
            server.method(name) { call -> call.array("requests").put(JSONObject(call.params).put("method", name)); 1 }
        }
    }

    private fun postMethod(server: ApiServer, name: String, change: (JSONObject) -> Unit) = server.method(name) { call ->
        change(findPost(call, call.intParam("owner_id"), call.intParam("post_id")))
        1
    }

    /** Likes or unlikes the stored item; the answer is its new count. */
    private fun like(call: ApiCall, like: Boolean): JSONObject {
        val ownerId = call.intParam("owner_id")
        val itemId = call.intParam("item_id")
        val item = when (call.param("type")) {
            "post" -> findPost(call, ownerId, itemId)
            "video", "photo" -> find(call.array(call.param("type") + "s"), ownerId, itemId) ?: throw ApiError(100, "Item not found")
            "video_comment" -> find(call.array("video_comments"), ownerId, itemId) ?: throw ApiError(100, "Item not found")
            else -> throw ApiError(100, "One of the parameters specified was missing or invalid: type")
        }
        val likes = item.optJSONObject("likes") ?: JSONObject().put("count", 0).also { item.put("likes", it) }
        if ((likes.optInt("user_likes") == 1) != like) {
            likes.put("user_likes", if (like) 1 else 0).put("count", likes.optInt("count") + if (like) 1 else -1)
        }
        return JSONObject().put("likes", likes.getInt("count"))
    }

    companion object {
        fun posts(call: ApiCall): List<JSONObject> = call.array("posts").let { p -> (0 until p.length()).map { p.getJSONObject(it) } }

        fun find(list: JSONArray, ownerId: Int, id: Int): JSONObject? =
                (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull { it.optInt("owner_id") == ownerId && it.optInt("id") == id }

        fun findPost(call: ApiCall, ownerId: Int, postId: Int): JSONObject =
                find(call.array("posts"), ownerId, postId) ?: throw ApiError(100, "Post not found")

        private fun key(post: JSONObject) = "${post.optInt("owner_id")}_${post.optInt("id")}"
    }
}
