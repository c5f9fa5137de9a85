package com.vk.dto.video;

import com.vk.dto.group.Group;
import com.vk.dto.user.UserProfile;
import org.json.JSONObject;

/** A comment on a live video, with its author (a user, or a community). */
public class LiveVideoComment {
    public int id;
    public int fromId;
    public String text;
    public long time;
    public boolean isLiked;
    public UserProfile user;
    public Group group;

    public LiveVideoComment(JSONObject o) {
        id = o.optInt("id");
        fromId = o.optInt("from_id");
        text = o.optString("text");
        time = o.optLong("date") * 1000;
        JSONObject likes = o.optJSONObject("likes");
        isLiked = likes != null && likes.optInt("user_likes") == 1;
    }
}
