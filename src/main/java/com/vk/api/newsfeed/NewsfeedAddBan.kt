package com.vk.api.newsfeed

import com.vk.api.base.BoolApiRequest

/** Hides the posts of a user (positive id) or group (negative id) from the feed. */
class NewsfeedAddBan(ownerId: Int, ref: String, trackCode: String?, section: String) : BoolApiRequest("newsfeed.addBan") {
    init {
        param(if (ownerId > 0) "user_ids" else "group_ids", Math.abs(ownerId))
        param("ref", ref)
        param("track_code", trackCode)
        param("section", section)
    }
}
