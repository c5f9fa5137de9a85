/*
 * The private constructor makes the Builder the only way to get a request. The Builder collects
 * track ids and writes them in build() as one comma-joined audio_ids param. parse passes the
 * response to toAddToPlaylistResult.
 */
package com.vk.api.audio;

import com.vk.api.base.ApiRequest;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.music.Playlist;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/** audio.addToPlaylist: adds tracks to a playlist; answers the playlist and the tracks' ids in it. */
public class AudioAddToPlaylist extends ApiRequest<AudioAddToPlaylist.Result> {

    private AudioAddToPlaylist() {
        super("audio.addToPlaylist");
    }

    @Override
    public Result parse(JSONObject response) {
        return AudioParsersKt.toAddToPlaylistResult(response);
    }

    public static class Result {
        public Playlist playlist;
        public List<Integer> ids = new ArrayList<>();
    }

    public static class Builder {
        private final AudioAddToPlaylist request = new AudioAddToPlaylist();
        private final List<String> audioIds = new ArrayList<>();

        public Builder addTrack(MusicTrack track) {
            audioIds.add(track.getTrackId());
            return this;
        }

        public Builder setPlaylistId(int id) {
            request.param("playlist_id", id);
            return this;
        }

        public Builder setOwnerId(int ownerId) {
            request.param("owner_id", ownerId);
            return this;
        }

        public AudioAddToPlaylist build() {
            // Each call rewrites audio_ids with every track added so far and returns the same
            // request instance, not a copy.
            request.param("audio_ids", String.join(",", audioIds));
            return request;
        }
    }
}
