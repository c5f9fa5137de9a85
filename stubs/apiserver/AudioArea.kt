/*
 * Part of the API server stand-in (see ApiServer): the music methods, over the store's "audios"
 * (API audio objects), "playlists" (API playlist objects, each with "audio_ids" ["owner_id"_"id", ...]
 * and, for a followed copy, "original" {owner_id, playlist_id}) and "fave_podcasts" (ids as in
 * audio_ids). The signed-in user is account.user_id.
 */
package apiserver

import org.json.JSONArray
import org.json.JSONObject
import java.util.Random

class AudioArea : ApiArea {

    override fun register(server: ApiServer) {
        server.method("execute.getPlaylist") { call ->
            val playlist = playlist(call, call.intParam("owner_id"), call.intParam("id"))
            val offset = call.optIntParam("audio_offset", 0)
            val count = call.optIntParam("audio_count", 100)
            val response = JSONObject().put("audios", JSONArray(tracksOf(call, playlist).drop(offset).take(count)))
            if (call.params["need_playlist"] == "1") response.put("playlist", playlistView(call, playlist))
            if (call.params["need_owner"] == "1") ownerName(call, playlist.optInt("owner_id"))?.let { response.put("owner_name", it) }
            response
        }
        server.method("audio.getPlaylists") { call ->
            val ownerId = call.intParam("owner_id")
            val own = items(call, "playlists").filter { it.optInt("owner_id") == ownerId }
            list(own.map { playlistView(call, it) }, call)
        }
        server.method("audio.get") { call ->
            val ownerId = call.intParam("owner_id")
            var tracks = if (call.params["playlist_id"].isNullOrEmpty()) {
                items(call, "audios").filter { it.optInt("owner_id") == ownerId }.reversed()
            } else {
                tracksOf(call, playlist(call, ownerId, call.intParam("playlist_id")))
            }
            if (call.params["shuffle"] == "1") tracks = tracks.shuffled(Random())
            list(tracks, call)
        }
        server.method("audio.getRecommendations") { call ->
            val target = call.param("target_audio")
            val audios = items(call, "audios")
            val source = audios.firstOrNull { trackId(it) == target } ?: throw ApiError(100, "audio not found")
            val artist = source.optString("artist")
            // Tracks of the same artist first, then the rest; never the track itself or a copy of it
            val others = audios.filter { it.optString("title") != source.optString("title") || it.optString("artist") != artist }
                    .sortedBy { if (it.optString("artist") == artist) 0 else 1 }
            list(others.distinctBy { it.optString("artist") + it.optString("title") }, call)
        }
        server.method("audio.add") { call ->
            val source = audio(call, call.intParam("owner_id"), call.intParam("audio_id"))
            val user = userId(call)
            val id = (items(call, "audios").filter { it.optInt("owner_id") == user }.maxOfOrNull { it.optInt("id") } ?: 0) + 1
            call.array("audios").put(JSONObject(source.toString()).put("id", id).put("owner_id", user))
            id
        }
        server.method("audio.delete") { call ->
            val audio = audio(call, call.intParam("owner_id"), call.intParam("audio_id"))
            checkOwner(call, audio)
            remove(call.array("audios"), audio)
            1
        }
        server.method("audio.addToPlaylist") { call ->
            val playlist = playlist(call, call.intParam("owner_id"), call.intParam("playlist_id"))
            checkOwner(call, playlist)
            val added = call.param("audio_ids").split(",").map { it.trim() }
            added.forEach { id -> audio(call, id.substringBefore('_').toInt(), id.substringAfter('_').toInt()) }
            val ids = added + audioIds(playlist).filter { it !in added }
            playlist.put("audio_ids", JSONArray(ids))
            JSONObject().put("playlist", playlistView(call, playlist)).put("audio_ids", JSONArray(added.map { it.substringAfter('_').toInt() }))
        }
        server.method("audio.removeFromPlaylist") { call ->
            val playlist = playlist(call, call.intParam("owner_id"), call.intParam("playlist_id"))
            checkOwner(call, playlist)
            val removed = call.param("audio_ids").split(",").map { it.trim() }
            playlist.put("audio_ids", JSONArray(audioIds(playlist).filter { it !in removed }))
            1
        }
        server.method("audio.deletePlaylist") { call ->
            val playlist = playlist(call, call.intParam("owner_id"), call.intParam("playlist_id"))
            checkOwner(call, playlist)
            remove(call.array("playlists"), playlist)
            1
        }
        server.method("audio.followPlaylist") { call ->
            val original = playlist(call, call.intParam("owner_id"), call.intParam("playlist_id"))
            val copy = copyOf(call, original) ?: run {
                val user = userId(call)
                val id = (items(call, "playlists").filter { it.optInt("owner_id") == user }.maxOfOrNull { it.optInt("id") } ?: 0) + 1
                JSONObject(original.toString()).put("id", id).put("owner_id", user)
                        .put("original", JSONObject().put("owner_id", original.optInt("owner_id")).put("playlist_id", original.optInt("id")))
                        .also { call.array("playlists").put(it) }
            }
            JSONObject().put("playlist_id", copy.optInt("id")).put("owner_id", copy.optInt("owner_id"))
        }
        server.method("fave.addPodcastEpisode") { call -> fave(call, true) }
        server.method("fave.removePodcastEpisode") { call -> fave(call, false) }
    }

    private fun userId(call: ApiCall) = call.obj("account").optInt("user_id")

    private fun items(call: ApiCall, name: String) = call.array(name).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun trackId(audio: JSONObject) = audio.optInt("owner_id").toString() + "_" + audio.optInt("id")

    private fun audioIds(playlist: JSONObject) = playlist.optJSONArray("audio_ids")?.let { a -> (0 until a.length()).map { a.getString(it) } }.orEmpty()

    private fun audio(call: ApiCall, ownerId: Int, id: Int) =
            items(call, "audios").firstOrNull { it.optInt("owner_id") == ownerId && it.optInt("id") == id } ?: throw ApiError(100, "audio not found")

    private fun playlist(call: ApiCall, ownerId: Int, id: Int) =
            items(call, "playlists").firstOrNull { it.optInt("owner_id") == ownerId && it.optInt("id") == id } ?: throw ApiError(100, "playlist not found")

    private fun tracksOf(call: ApiCall, playlist: JSONObject): List<JSONObject> {
        val audios = items(call, "audios").associateBy { trackId(it) }
        return audioIds(playlist).mapNotNull { audios[it] }
    }

    /** The user's copy of [original], if the user follows it. */
    private fun copyOf(call: ApiCall, original: JSONObject) = items(call, "playlists").firstOrNull {
        val link = it.optJSONObject("original")
        it.optInt("owner_id") == userId(call) && link != null &&
                link.optInt("owner_id") == original.optInt("owner_id") && link.optInt("playlist_id") == original.optInt("id")
    }

    /** The playlist as the API gives it: its count, and whether the user follows it (with the user's copy). */
    private fun playlistView(call: ApiCall, playlist: JSONObject): JSONObject {
        val view = JSONObject(playlist.toString())
        view.remove("audio_ids")
        view.put("count", audioIds(playlist).size)
        copyOf(call, playlist)?.let {
            view.put("is_following", true).put("followed", JSONObject().put("playlist_id", it.optInt("id")).put("owner_id", it.optInt("owner_id")))
        }
        return view
    }

    private fun ownerName(call: ApiCall, ownerId: Int) =
            UsersArea.findUser(call.store, ownerId)?.let { it.optString("first_name") + " " + it.optString("last_name") }

    private fun list(items: List<JSONObject>, call: ApiCall): JSONObject {
        val offset = call.optIntParam("offset", 0)
        val count = call.optIntParam("count", items.size)
        return JSONObject().put("count", items.size).put("items", JSONArray(items.drop(offset).take(count)))
    }

    private fun checkOwner(call: ApiCall, item: JSONObject) {
        if (item.optInt("owner_id") != userId(call)) throw ApiError(15, "Access denied")
    }

    private fun remove(array: JSONArray, item: JSONObject) {
        (0 until array.length()).firstOrNull { array.get(it) === item }?.let { array.remove(it) }
    }

    private fun fave(call: ApiCall, add: Boolean): Int {
        val id = call.intParam("owner_id").toString() + "_" + call.intParam("id")
        val faves = call.array("fave_podcasts")
        val index = (0 until faves.length()).firstOrNull { faves.getString(it) == id }
        if (add && index == null) faves.put(id)
        if (!add && index != null) faves.remove(index)
        return 1
    }
}
