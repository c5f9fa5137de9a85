package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** audio.add: copies a track to the user's music; answers the copy's id. */
class AudioAdd(track: MusicTrack, refer: String) : ApiRequest<Int>("audio.add") {
    init {
        param("audio_id", track.id).param("owner_id", track.ownerId).param("ref", refer)
    }

    override fun parse(response: JSONObject) = response.getInt("response")
}

/** audio.delete: removes a track from its owner's music. */
class AudioDelete(track: MusicTrack) : ApiRequest<Boolean>("audio.delete") {
    init {
        param("audio_id", track.id).param("owner_id", track.ownerId)
    }

    override fun parse(response: JSONObject) = response.getInt("response") == 1
}

/** audio.removeFromPlaylist: takes a track out of a playlist. */
class AudioRemoveFromPlaylist(track: MusicTrack, playlistId: Int, ownerId: Int) : ApiRequest<Boolean>("audio.removeFromPlaylist") {
    init {
        param("playlist_id", playlistId).param("owner_id", ownerId).param("audio_ids", track.getTrackId())
    }

    override fun parse(response: JSONObject) = response.getInt("response") == 1
}
