/*
 * The Builder's constructor sets owner, playlist id and ref. Its setters add the optional flags
 * and the page (audio_offset, audio_count). build(fields) adds fields and returns the request.
 * parse reads the response object into Response: the playlist, the owner's name and one page of
 * tracks.
 */
package com.vk.api.audio;

import com.vk.api.base.ApiRequest;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/** execute.getPlaylist: a playlist (with its owner's name) and one page of its tracks. */
public class AudioGetPlaylist extends ApiRequest<AudioGetPlaylist.Response> {

    /**
     * A field list that callers can pass to build().
     */
    public static final String DEFAULT_FIELDS = "first_name,last_name,name";

    private AudioGetPlaylist() {
        super("execute.getPlaylist");
    }

    @Override
    public Response parse(JSONObject response) {
        JSONObject r = response.optJSONObject("response");
        Response result = new Response();
        JSONObject playlist = r.optJSONObject("playlist");
        // A missing playlist object leaves playlist null instead of failing the parse.
        result.playlist = playlist == null ? null : new Playlist(playlist);
        // The null fallback keeps info null when owner_name is absent, rather than an empty
        // string.
        result.info = r.optString("owner_name", null);
        // A missing audios array gives an empty track list.
        result.musicTracks = AudioParsersKt.toTracks(r.optJSONArray("audios"));
        return result;
    }

    public static class Response {
        public Playlist playlist;
        /** The name of the playlist's owner. */
        public String info;
        public List<MusicTrack> musicTracks;

        /** A copy of this page's tracks, so that the list a model keeps and appends later pages to is not this page. */
        public List<MusicTrack> getTracks() {
            return new ArrayList<>(musicTracks);
        }
    }

    public static class Builder {
        private final AudioGetPlaylist request = new AudioGetPlaylist();

        public Builder(int ownerId, int playlistId, String refer) {
            request.param("owner_id", ownerId).param("id", playlistId).param("ref", refer);
        }

        public Builder setNeedInfo(boolean need) {
            request.param("need_owner", need);
            return this;
        }

        public Builder setNeedPlaylist(boolean need) {
            request.param("need_playlist", need);
            return this;
        }

        public Builder setOffset(int offset) {
            request.param("audio_offset", offset);
            return this;
        }

        public Builder setCount(int count) {
            request.param("audio_count", count);
            return this;
        }

        public Builder setAccessKey(String accessKey) {
            request.param("access_key", accessKey);
            return this;
        }

        /**
         * Setters write into the same request, so a setter called twice keeps its last value.
         */
        public AudioGetPlaylist build(String fields) {
            request.param("fields", fields);
            return request;
        }
    }
}
