/*
 * Part of the API server stand-in (see ApiServer): the podcast methods, over the store's
 * "podcast_episodes" (API audio objects with "podcast_info": description, position, cover sizes).
 */
package apiserver

import org.json.JSONArray
import org.json.JSONObject

class PodcastsArea : ApiArea {

    override fun register(server: ApiServer) {
        server.method("podcasts.getEpisodes") { call ->
            val ownerId = call.optIntParam("owner_id", 0)
            val all = call.array("podcast_episodes").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            val episodes = all.filter { ownerId == 0 || it.optInt("owner_id") == ownerId }.sortedByDescending { it.optLong("date") }
            val offset = call.optIntParam("offset", 0)
            val count = call.optIntParam("count", episodes.size)
            JSONObject().put("count", episodes.size).put("items", JSONArray(episodes.drop(offset).take(count)))
        }
    }
}
