package com.vk.dto.music;

import java.io.Serializable;
import java.util.List;
import org.json.JSONObject;

/** A playlist or album as the API gives it; [link] is the user's copy once followed. */
public class Playlist implements Serializable, Cloneable {
    public int id;
    public int ownerId;
    public String title;
    public String accessKey;
    public String artistName;
    public int trackCount;
    public boolean blocked;
    public boolean tracksHidden;
    public boolean followed;
    public PlaylistLink link;
    public List<Artist> mainArtists;
    public List<Artist> featuredArtists;

    public Playlist(JSONObject o) {
        id = o.optInt("id");
        ownerId = o.optInt("owner_id");
        title = o.optString("title");
        accessKey = o.optString("access_key", null);
        artistName = o.optString("artist", null);
        trackCount = o.optInt("count");
        blocked = o.optBoolean("is_blocked");
        tracksHidden = o.optBoolean("tracks_hidden");
        followed = o.optBoolean("is_following");
        JSONObject followedJson = o.optJSONObject("followed");
        if (followedJson != null) link = new PlaylistLink(followedJson.optInt("playlist_id"), followedJson.optInt("owner_id"));
        mainArtists = Artist.listOf(o.optJSONArray("main_artists"));
        featuredArtists = Artist.listOf(o.optJSONArray("featured_artists"));
    }

    /** One number for the pair of owner and id. */
    public long uniqueId() {
        return ((long) ownerId << 32) | (id & 0xffffffffL);
    }

    /** The copy of this playlist that [userId] owns: this one, or its link's; null when the user has none. */
    public Playlist findOwnedBy(int userId) {
        if (ownerId == userId) return this;
        if (link == null || link.ownerId != userId) return null;
        Playlist own = copy();
        own.id = link.id;
        own.ownerId = link.ownerId;
        return own;
    }

    /** The copy that [userId] owns, else this playlist. */
    public Playlist forUser(int userId) {
        Playlist own = findOwnedBy(userId);
        return own != null ? own : this;
    }

    public boolean canDownload() {
        return !blocked && trackCount > 0;
    }

    private Playlist copy() {
        try {
            return (Playlist) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Playlist && ((Playlist) o).id == id && ((Playlist) o).ownerId == ownerId;
    }

    @Override
    public int hashCode() {
        return 31 * ownerId + id;
    }
}
