/*
 * Each setter adds one param and returns what param returns, so calls can be chained; parse reads
 * count and items through toTrackList.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** audio.get: the tracks of an owner, or of one of the owner's playlists. */
class AudioGet(ownerId: Int) : ApiRequest<VKList<MusicTrack>>("audio.get") {

    init {
        param("owner_id", ownerId)
    }

    fun setPlaylistId(id: Int) = param("playlist_id", id)

    fun setOffset(offset: Int) = param("offset", offset)

    fun setCount(count: Int) = param("count", count)

    fun setAccessKey(accessKey: String?) = param("access_key", accessKey)

    fun enableShuffle() = param("shuffle", true)

    override fun parse(response: JSONObject) = response.getJSONObject("response").toTrackList()
}
