/*
 * Turns API JSON into track lists and into the audio.addToPlaylist result. toTracks accepts a null
 * array and gives an empty list. toTrackList sets total from count, or from the number of parsed
 * items when count is absent.
 */
package com.vk.api.audio

import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import org.json.JSONArray
import org.json.JSONObject

/** The tracks of an API array. */
internal fun JSONArray?.toTracks(): VKList<MusicTrack> {
    val list = VKList<MusicTrack>()
    if (this != null) for (i in 0 until length()) list.add(MusicTrack(getJSONObject(i)))
    return list
}

/** The tracks of an API list object, `{"count": n, "items": [...]}`. */
internal fun JSONObject.toTrackList(): VKList<MusicTrack> =
        optJSONArray("items").toTracks().also { it.total = optInt("count", it.size) }

internal fun toAddToPlaylistResult(response: JSONObject): AudioAddToPlaylist.Result {
    // getJSONObject and getJSONArray throw JSONException on a missing key, and ApiRequest.execute
    // turns that into VKApiIllegalResponseException.
    val r = response.getJSONObject("response")
    val result = AudioAddToPlaylist.Result()
    result.playlist = Playlist(r.getJSONObject("playlist"))
    val ids = r.getJSONArray("audio_ids")
    for (i in 0 until ids.length()) result.ids.add(ids.getInt(i))
    return result
}
