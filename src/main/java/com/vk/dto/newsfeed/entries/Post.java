/*
 * Builds a wall post from one JSON item of an API answer and resolves its owner and signer from
 * that answer's profiles and groups. The constructor fills the fields once; afterwards only text,
 * like state and likes count change, through setters. The flags, link, track data and source
 * holders are created with the post, so their getters never return null, though the values inside
 * them may be.
 */
package com.vk.dto.newsfeed.entries;

import com.vk.dto.common.Attachment;
import com.vk.dto.common.Photo;
import com.vk.dto.common.VideoFile;
import com.vk.dto.newsfeed.Likable;
import com.vk.dto.newsfeed.Ownable;
import com.vk.dto.newsfeed.Owner;
import com.vtosters.lite.attachments.PhotoAttachment;
import com.vtosters.lite.attachments.VideoAttachment;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import shared.vk.data.fave.Favable;

/** A wall post as the feed shows it; a repost holds the reposted post. */
public class Post extends NewsEntry implements Likable, Ownable, Favable {
    private final int ownerId;
    private final int postId;
    private final int date;
    private String text;
    private final String postType;
    private final Owner owner;
    private final List<Attachment> attachments = new ArrayList<>();
    private final Post repost;
    private final Flags flags = new Flags();
    private final Link link = new Link();
    private final TrackData trackData = new TrackData();
    private final Source source = new Source();
    private Copyright copyright;
    private Owner signer;
    private Object activity;
    private int topicId;
    private final boolean archived;
    private boolean liked;
    private int likesCount;
    private int commentsCount;
    private boolean canComment;
    private int repostsCount;
    private int viewsCount;

    /** The post [o] of an API answer whose owners are in [response]'s profiles and groups. */
    public Post(JSONObject o, JSONObject response) {
        // source_id and post_id take precedence when present, otherwise owner_id and id are read;
        // a key absent from both gives 0.
        ownerId = o.has("source_id") ? o.optInt("source_id") : o.optInt("owner_id");
        postId = o.has("post_id") ? o.optInt("post_id") : o.optInt("id");
        date = o.optInt("date");
        text = o.optString("text");
        postType = o.optString("post_type", "post");
        // Never null: an owner absent from the answer becomes an Owner with an empty name.
        owner = Owner.fromProfiles(ownerId, response);
        // Without a likes object the post stays unliked with 0 likes; only a user_likes of exactly
        // 1 counts as liked.
        JSONObject likes = o.optJSONObject("likes");
        if (likes != null) {
            liked = likes.optInt("user_likes") == 1;
            likesCount = likes.optInt("count");
        }
        JSONObject comments = o.optJSONObject("comments");
        // Commenting is allowed only when can_post is exactly 1, so a missing comments object
        // means 0 comments and no commenting.
        if (comments != null) {
            commentsCount = comments.optInt("count");
            canComment = comments.optInt("can_post") == 1;
        }
        JSONObject reposts = o.optJSONObject("reposts");
        repostsCount = reposts == null ? 0 : reposts.optInt("count");
        JSONObject views = o.optJSONObject("views");
        viewsCount = views == null ? 0 : views.optInt("count");
        // The raw bit mask read by Flags.isSet; a missing field gives 0, so no flag is set.
        flags.value = o.optInt("flags");
        topicId = o.optInt("topic_id");
        archived = o.optInt("is_archived") == 1;
        trackData.trackCode = o.optString("track_code", null);
        link.url = o.optString("link_url", null);
        JSONObject postSource = o.optJSONObject("post_source");
        // A missing post_source passes null and a missing platform passes an empty string; both,
        // like any name outside the enum, leave the platform null.
        source.platform = Source.Platform.parse(postSource == null ? null : postSource.optString("platform"));
        // The signer is resolved only when signer_id is present, so hasSignedAuthor reports
        // whether one exists.
        if (o.has("signer_id")) signer = Owner.fromProfiles(o.optInt("signer_id"), response);
        JSONObject copyrightJson = o.optJSONObject("copyright");
        if (copyrightJson != null) copyright = new Copyright(copyrightJson.optInt("id"), copyrightJson.optString("name", null));
        attachments.addAll(parseAttachments(o.optJSONArray("attachments")));
        JSONArray history = o.optJSONArray("copy_history");
        // Only the first copy_history item is parsed. It is built with the same answer, so its
        // owner is looked up in the same lists, and its own copy_history is handled the same way.
        repost = history != null && history.length() > 0 ? new Post(history.optJSONObject(0), response) : null;
    }

    /** The photos and videos of an API "attachments" list (of a post or a comment). */
    public static List<Attachment> parseAttachments(JSONArray list) {
        List<Attachment> attachments = new ArrayList<>();
        // A null list gives an empty result.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject a = list.optJSONObject(i);
            // Each item names its type and holds its body under that key, e.g.
            // {"type":"photo","photo":{...}}; an item without that body is skipped.
            JSONObject body = a.optJSONObject(a.optString("type"));
            if (body == null) continue;
            // Types other than photo and video are dropped; a photo keeps only its id, owner id
            // and url.
            if (a.optString("type").equals("photo")) {
                attachments.add(new PhotoAttachment(new Photo(body.optInt("id"), body.optInt("owner_id"), body.optString("url", null))));
            } else if (a.optString("type").equals("video")) {
                attachments.add(new VideoAttachment(new VideoFile(body)));
            }
        }
        return attachments;
    }

    @Override public int getType() { return 0; }
    /**
     * E.g. owner -1 and post 10 give "wall-1_10".
     */
    @Override public String getLinkPath() { return "wall" + ownerId + "_" + postId; }
    @Override public Owner getOwner() { return owner; }
    public int getOwnerId() { return ownerId; }
    public int getPostId() { return postId; }
    public int getDate() { return date; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getPostType() { return postType; }
    public List<Attachment> getAttachments() { return attachments; }
    public Post getRepost() { return repost; }
    public Flags getFlags() { return flags; }
    public Link getLink() { return link; }
    public TrackData getTrackData() { return trackData; }
    public String getTrackCode() { return trackData.trackCode; }
    public Source getSource() { return source; }
    public Copyright getCopyright() { return copyright; }
    public Owner getSigner() { return signer; }
    public boolean hasSignedAuthor() { return signer != null; }
    public Object getActivity() { return activity; }
    public int getTopicId() { return topicId; }
    public boolean isArchived() { return archived; }
    /**
     * postType defaults to "post", so these are false unless the item names another type.
     */
    public boolean isMarket() { return "market".equals(postType); }
    public boolean isExternal() { return "external".equals(postType); }
    /** Marked with flag 2097152 (a labeled post). */
    public boolean isLabeled() { return flags.isSet(2097152); }

    @Override public boolean getLiked() { return liked; }
    @Override public void setLiked(boolean liked) { this.liked = liked; }
    @Override public int getLikesCount() { return likesCount; }
    @Override public void setLikesCount(int count) { likesCount = count; }
    @Override public int commentsCount() { return commentsCount; }
    @Override public boolean canComment() { return canComment; }
    @Override public int repostsCount() { return repostsCount; }
    @Override public int viewsCount() { return viewsCount; }

    /** Bit flags of a post. */
    public static class Flags {
        /**
         * Filled by Post's constructor from the item's "flags" field.
         */
        int value;

        /**
         * True when any bit of [flag] is set in the mask, e.g. mask 6 gives true for flag 4 and
         * false for flag 9.
         */
        public boolean isSet(int flag) { return (value & flag) != 0; }

    }

    public static class Link {
        String url;

        public String getUrl() { return url; }
    }

    public static class TrackData {
        String trackCode;

        public String getTrackCode() { return trackCode; }
    }

    public static class Copyright {
        private final int ownerId;
        private final String screenName;

        Copyright(int ownerId, String screenName) {
            this.ownerId = ownerId;
            this.screenName = screenName;
        }

        public int getOwnerId() { return ownerId; }
        public String getScreenName() { return screenName; }
    }

    /** Where the post was written. */
    public static class Source {
        Platform platform;

        public Platform getPlatform() { return platform; }

        public enum Platform {
            android, iphone, ipad, wphone, windows, instagram, prisma;

            /**
             * Matches the exact, case-sensitive constant name; null, empty or unknown names give
             * null, so "Android" gives null.
             */
            static Platform parse(String name) {
                for (Platform p : values()) if (p.name().equals(name)) return p;
                return null;
            }
        }
    }
}
