package com.vk.api.podcasts

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** podcasts.getEpisodes: the episodes of the podcast of [ownerId] (of every podcast when 0), newest first. */
class PodcastsGetEpisodes(ownerId: Int) : ApiRequest<List<MusicTrack>>("podcasts.getEpisodes") {
    init {
        if (ownerId != 0) param("owner_id", ownerId)
    }

    override fun parse(response: JSONObject): List<MusicTrack> {
        val items = response.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { MusicTrack(items.getJSONObject(it)) }
    }
}
