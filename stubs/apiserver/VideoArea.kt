/* Part of the API server stand-in (see ApiServer): the video methods, over the store's "videos". */
package apiserver

import org.json.JSONArray
import org.json.JSONObject

/**
 * Answers video.get from the store's "videos", either by "owner_id_id" keys or by owner, where the
 * account's own user also gets videos flagged "added"; the other methods look up one video by
 * owner_id and an id param, mostly change its stored fields, and answer 1.
 */
class VideoArea : ApiArea {

    override fun register(server: ApiServer) {
        server.method("video.get") { call ->
            val videos = all(call)
            val items = JSONArray()
            val keys = call.params["videos"]?.split(",")?.map { it.trim() }
            if (keys != null) {
                keys.forEach { key -> videos.firstOrNull { key(it) == key }?.also { items.put(it) } }
            } else {
                val ownerId = call.optIntParam("owner_id", call.obj("account").optInt("user_id"))
                val own = ownerId == call.obj("account").optInt("user_id")
                videos.filter { it.optInt("owner_id") == ownerId || own && it.optInt("added") == 1 }.forEach { items.put(it) }
            }
            JSONObject().put("count", items.length()).put("items", items)
        }
        // The user's own videos (video.get without an owner) include the ones added.
        server.method("video.add") { call -> find(call, "video_id").put("added", 1); 1 }
        server.method("video.delete") { call -> find(call, "video_id").put("added", 0); 1 }
        server.method("fave.addVideo") { call -> find(call, "id").put("is_favorite", true); 1 }
        server.method("fave.removeVideo") { call -> find(call, "id").put("is_favorite", false); 1 }
        server.method("video.edit") { call -> find(call, "video_id").put("title", call.param("name")); 1 }
        server.method("video.addToAlbum") { call ->
            val video = find(call, "video_id")
            val albums = video.optJSONArray("album_owners") ?: JSONArray().also { video.put("album_owners", it) }
            albums.put(call.intParam("target_id"))
            1
        }
        server.method("video.report") { call ->
            find(call, "video_id")
            call.array("video_reports").put(JSONObject(call.params))
            1
        }
    }

    private fun all(call: ApiCall): List<JSONObject> = call.array("videos").let { v -> (0 until v.length()).map { v.getJSONObject(it) } }

    private fun key(video: JSONObject) = "${video.optInt("owner_id")}_${video.optInt("id")}"

    /** The stored video of the params `owner_id` and [idParam]; an unknown one is the API's error. */
    private fun find(call: ApiCall, idParam: String): JSONObject =
            NewsfeedArea.find(call.array("videos"), call.intParam("owner_id"), call.intParam(idParam)) ?: throw ApiError(100, "Video not found")
}
