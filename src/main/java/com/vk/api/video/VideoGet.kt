package com.vk.api.video

import com.vk.api.base.ApiRequest
import com.vk.dto.common.VideoFile
import org.json.JSONObject

/** The videos [videos] ("ownerId_videoId", comma-separated), else the signed-in user's own and added videos. */
class VideoGet(videos: String?) : ApiRequest<List<VideoFile>>("video.get") {
    init {
        param("videos", videos)
    }

    override fun parse(response: JSONObject): List<VideoFile> {
        val items = response.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { VideoFile(items.getJSONObject(it)) }
    }
}
