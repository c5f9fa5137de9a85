package com.vk.dto.common;

import com.vk.dto.newsfeed.Likable;
import java.io.Serializable;
import org.json.JSONObject;

/** A video with its counters. */
public class VideoFile implements Likable, Serializable {
    public int videoId;
    public int ownerId;
    public String title = "";
    public int duration;
    public String image;
    public String trackCode;
    public boolean canAdd;
    public boolean canComment;
    public boolean liked;
    public int likesCount;
    public int commentsCount;
    public int repostsCount;
    public int viewsCount;

    public VideoFile() {
    }

    public VideoFile(JSONObject o) {
        videoId = o.optInt("id");
        ownerId = o.optInt("owner_id");
        title = o.optString("title");
        duration = o.optInt("duration");
        image = o.optString("image", null);
        canAdd = o.optInt("can_add", 1) == 1;
        canComment = o.optInt("can_comment", 1) == 1;
        JSONObject likes = o.optJSONObject("likes");
        if (likes != null) {
            liked = likes.optInt("user_likes") == 1;
            likesCount = likes.optInt("count");
        }
        commentsCount = o.optInt("comments");
        viewsCount = o.optInt("views");
    }

    @Override public boolean getLiked() { return liked; }
    @Override public void setLiked(boolean liked) { this.liked = liked; }
    @Override public int getLikesCount() { return likesCount; }
    @Override public void setLikesCount(int count) { likesCount = count; }
    @Override public int commentsCount() { return commentsCount; }
    @Override public boolean canComment() { return true; }
    @Override public int repostsCount() { return repostsCount; }
    @Override public int viewsCount() { return viewsCount; }
}
