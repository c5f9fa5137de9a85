package com.vk.dto.music;

import java.io.Serializable;
import java.util.List;
import org.json.JSONObject;

/** An audio track or podcast episode as the API gives it. */
public class MusicTrack implements Serializable {
    public int id;
    public int ownerId;
    public String title;
    public String subtitle;
    public String artistName;
    public int duration;
    public String url;
    public String accessKey;
    public String trackCode;
    public boolean isExplicit;
    public boolean restricted;
    public boolean podcast;
    public Playlist album;
    public List<Artist> mainArtists;
    public List<Artist> featuredArtists;
    public long playlistUniqueId;

    public MusicTrack(JSONObject o) {
        id = o.optInt("id");
        ownerId = o.optInt("owner_id");
        title = o.optString("title");
        subtitle = o.optString("subtitle", null);
        artistName = o.optString("artist");
        duration = o.optInt("duration");
        url = o.optString("url");
        accessKey = o.optString("access_key", null);
        trackCode = o.optString("track_code", null);
        isExplicit = o.optBoolean("is_explicit");
        restricted = o.optInt("content_restricted") != 0;
        podcast = o.has("podcast_info");
        JSONObject albumJson = o.optJSONObject("album");
        album = albumJson == null ? null : new Playlist(albumJson);
        mainArtists = Artist.listOf(o.optJSONArray("main_artists"));
        featuredArtists = Artist.listOf(o.optJSONArray("featured_artists"));
    }

    /** "ownerId_id", the way the API names a track. */
    public String getTrackId() {
        return ownerId + "_" + id;
    }

    public void setIds(int ownerId, int id) {
        this.ownerId = ownerId;
        this.id = id;
    }

    public boolean isPodcast() {
        return podcast;
    }

    public boolean isRestricted() {
        return restricted;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MusicTrack && ((MusicTrack) o).id == id && ((MusicTrack) o).ownerId == ownerId;
    }

    @Override
    public int hashCode() {
        return 31 * ownerId + id;
    }

    @Override
    public String toString() {
        return artistName + " - " + title;
    }
}
