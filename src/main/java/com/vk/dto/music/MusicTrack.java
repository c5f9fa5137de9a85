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
    /** The release time, seconds since 1970. */
    public long releaseDate;
    /** The cover: the album's, or a podcast episode's own. */
    public Thumb thumb;
    /** A podcast episode's description and the position played; null for a song. */
    public Episode episode;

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
        releaseDate = o.optLong("date");
        JSONObject podcastJson = o.optJSONObject("podcast_info");
        episode = podcastJson == null ? null : new Episode(podcastJson);
        JSONObject coverJson = podcastJson == null ? null : podcastJson.optJSONObject("cover");
        if (coverJson != null) {
            thumb = Thumb.fromSizes(coverJson.optJSONArray("sizes"));
        } else if (albumJson != null && albumJson.optJSONObject("thumb") != null) {
            thumb = Thumb.fromAlbumThumb(albumJson.optJSONObject("thumb"));
        }
    }

    public Thumb getThumb() {
        return thumb;
    }

    /** The url of the cover at least [width] px wide (else the largest); null without a cover. */
    public String getCoverUrl(int width) {
        return thumb == null ? null : thumb.getUrl(width);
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
