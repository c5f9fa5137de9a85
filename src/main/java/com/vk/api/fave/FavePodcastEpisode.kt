package com.vk.api.fave

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** fave.addPodcastEpisode / fave.removePodcastEpisode: a podcast episode in or out of the bookmarks. */
class FavePodcastEpisode(track: MusicTrack, add: Boolean) :
        ApiRequest<Boolean>(if (add) "fave.addPodcastEpisode" else "fave.removePodcastEpisode") {
    init {
        param("owner_id", track.ownerId).param("id", track.id)
    }

    override fun parse(response: JSONObject) = response.getInt("response") == 1
}
