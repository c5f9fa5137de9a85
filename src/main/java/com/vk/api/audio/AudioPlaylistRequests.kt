/*
 * Four playlist requests, each setting its params in init and parsing the response object. Delete
 * gives a Boolean, follow gives a PlaylistLink to the user's copy, recommendations give a counted
 * track list, and getPlaylists gives the playlists built from items.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.dto.music.PlaylistLink
import org.json.JSONObject

/** audio.deletePlaylist: deletes a playlist (a followed one's copy: unfollows it). */
class AudioDeletePlaylist(id: Int, ownerId: Int) : ApiRequest<Boolean>("audio.deletePlaylist") {
    init {
        param("playlist_id", id).param("owner_id", ownerId)
    }

    /**
     * getInt throws when response is absent, so a missing value fails the call instead of reading
     * as false.
     */
    override fun parse(response: JSONObject) = response.getInt("response") == 1
}

/** audio.followPlaylist: adds a playlist to the user's music; answers the user's copy. */
class AudioFollowPlaylist(id: Int, ownerId: Int, accessKey: String?, refer: String) : ApiRequest<PlaylistLink>("audio.followPlaylist") {
    init {
        // A null accessKey is left out of the params.
        param("playlist_id", id).param("owner_id", ownerId).param("access_key", accessKey).param("ref", refer)
    }

    override fun parse(response: JSONObject): PlaylistLink {
        val r = response.getJSONObject("response")
        return PlaylistLink(r.getInt("playlist_id"), r.getInt("owner_id"))
    }
}

/** audio.getRecommendations: tracks like one track. */
class AudioGetRecommendations(count: Int, trackId: String?) : ApiRequest<VKList<MusicTrack>>("audio.getRecommendations") {
    init {
        // A null trackId leaves target_audio out.
        param("count", count).param("target_audio", trackId)
    }

    override fun parse(response: JSONObject) = response.getJSONObject("response").toTrackList()
}

/** audio.getPlaylists: an owner's playlists. */
class AudioGetPlaylists(ownerId: Int) : ApiRequest<List<Playlist>>("audio.getPlaylists") {
    init {
        param("owner_id", ownerId)
    }

    override fun parse(response: JSONObject): List<Playlist> {
        val items = response.getJSONObject("response").getJSONArray("items")
        // An empty items array gives an empty list, while a missing one throws.
        return (0 until items.length()).map { Playlist(items.getJSONObject(it)) }
    }
}
