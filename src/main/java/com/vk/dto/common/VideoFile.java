/*
 * Parses one video object of API JSON into public mutable fields: it picks the highest file, reads
 * 0/1 flags with permissive defaults, and gathers the nested restriction, likes, reposts and ad
 * clips. The no-arg constructor keeps only the field initialisers. The Likable overrides expose
 * the counters and liked state.
 */
package com.vk.dto.common;

import com.vk.dto.newsfeed.Likable;
import java.io.Serializable;
import org.json.JSONObject;

/** A video with its counters, the viewer's rights on it and its owner. */
public class VideoFile implements Likable, Serializable {
    public int videoId;
    public int ownerId;
    public String title = "";
    public int duration;
    public String image;
    public String trackCode;
    /** The file to play and its height (such as 240), or -2 for a stream of all qualities. */
    public String url;
    public int quality;
    public String accessKey = "";
    public String actionLink;
    public String ownerName;
    public String ownerPhoto;
    public int date;
    /**
     * Defaults to false here, but the JSON constructor makes a missing can_add true.
     */
    public boolean canAdd;
    public boolean added;
    public boolean canLike = true;
    public boolean canRepost = true;
    public boolean canComment = true;
    public boolean canEdit;
    public boolean canShare = true;
    public boolean canAttachLink;
    public boolean isFavorite;
    public boolean blocked;
    public boolean viewsHidden;
    public boolean titleBadge;
    public Restriction restriction;
    public boolean liked;
    public int likes;
    public int comments;
    public int reposts;
    public int views;
    /** The pre-roll ad's clips, played before the video; empty when it carries no ad. */
    public java.util.List<AdClip> ads = new java.util.ArrayList<>();

    /** A clip of an instream ad: its file and its size. */
    public static class AdClip implements Serializable {
        public String url;
        public int width;
        public int height;
    }
    /** Why a video can't be watched; [canPlay] tells whether it still can. */
    public static class Restriction implements Serializable {
        public boolean canPlay;

        public boolean canPlay() { return canPlay; }
    }

    public VideoFile() {
    }

    public VideoFile(JSONObject o) {
        videoId = o.optInt("id");
        ownerId = o.optInt("owner_id");
        // optString gives an empty string for a missing key, not null.
        title = o.optString("title");
        duration = o.optInt("duration");
        image = o.optString("image", null);
        JSONObject files = o.optJSONObject("files");
        if (files != null) {
            for (java.util.Iterator<String> keys = files.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // hls ranks above every mp4 height, mp4_720 ranks 720, and other keys rank 0; an
                // mp4_ key with non-digits makes parseInt throw out of the constructor.
                int height = key.equals("hls") ? Integer.MAX_VALUE : key.startsWith("mp4_") ? Integer.parseInt(key.substring(4)) : 0;
                // Strict > keeps the first of equal heights, and height-0 keys never win because
                // quality starts at 0; {mp4_240, mp4_720} yields 720.
                if (height > quality) {
                    quality = height;
                    url = files.optString(key);
                }
            }
            // MAX_VALUE only served to beat every mp4 key, so it is stored as -2 after the loop;
            // with no usable key, url stays null and quality stays 0.
            if (quality == Integer.MAX_VALUE) quality = -2;
        }
        accessKey = o.optString("access_key");
        actionLink = o.optString("action_link", null);
        ownerName = o.optString("owner_name", null);
        ownerPhoto = o.optString("owner_photo", null);
        date = o.optInt("date");
        // Permission flags count as allowed when their key is absent; the other flags below count
        // as false.
        canAdd = o.optInt("can_add", 1) == 1;
        added = o.optInt("added") == 1;
        canLike = o.optInt("can_like", 1) == 1;
        canRepost = o.optInt("can_repost", 1) == 1;
        canComment = o.optInt("can_comment", 1) == 1;
        canEdit = o.optInt("can_edit") == 1;
        canShare = o.optInt("can_share", 1) == 1;
        canAttachLink = o.optInt("can_attach_link") == 1;
        // Read as a JSON boolean, not as a 0/1 number like its neighbours.
        isFavorite = o.optBoolean("is_favorite");
        blocked = o.optInt("blocked") == 1;
        viewsHidden = o.optInt("views_hidden") == 1;
        titleBadge = o.optInt("title_badge") == 1;
        JSONObject restrictionJson = o.optJSONObject("restriction");
        // restriction stays null when the key is absent.
        if (restrictionJson != null) {
            restriction = new Restriction();
            restriction.canPlay = restrictionJson.optInt("can_play") == 1;
        }
        JSONObject likesJson = o.optJSONObject("likes");
        // liked and likes change only when a likes object exists; reposts is nested the same way.
        if (likesJson != null) {
            liked = likesJson.optInt("user_likes") == 1;
            likes = likesJson.optInt("count");
        }
        JSONObject repostsJson = o.optJSONObject("reposts");
        if (repostsJson != null) reposts = repostsJson.optInt("count");
        comments = o.optInt("comments");
        views = o.optInt("views");
        org.json.JSONArray adsJson = o.optJSONArray("ads");
        // Clips are appended in array order to the list created at declaration.
        for (int i = 0; adsJson != null && i < adsJson.length(); i++) {
            JSONObject adJson = adsJson.optJSONObject(i);
            AdClip clip = new AdClip();
            clip.url = adJson.optString("url");
            clip.width = adJson.optInt("width");
            clip.height = adJson.optInt("height");
            ads.add(clip);
        }
    }

    /** The title carries a badge (a verified or official video). */
    public boolean hasTitleBadge() { return titleBadge; }

    /**
     * The setters write these fields directly, so the object itself holds the like state.
     */
    @Override public boolean getLiked() { return liked; }
    @Override public void setLiked(boolean liked) { this.liked = liked; }
    @Override public int getLikesCount() { return likes; }
    @Override public void setLikesCount(int count) { likes = count; }
    @Override public int commentsCount() { return comments; }
    @Override public boolean canComment() { return canComment; }
    @Override public int repostsCount() { return reposts; }
    @Override public int viewsCount() { return views; }
}
