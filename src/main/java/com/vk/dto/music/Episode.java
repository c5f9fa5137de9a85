package com.vk.dto.music;

import java.io.Serializable;
import org.json.JSONObject;

/** A podcast episode's own part of its track (the API's podcast_info). */
public class Episode implements Serializable {
    private final String description;
    private final long playedPosition;

    public Episode(JSONObject o) {
        description = o.optString("description", null);
        playedPosition = o.optLong("position") * 1000;
    }

    public String getDescription() {
        return description;
    }

    /** Where the user stopped listening, in ms. */
    public long getPlayedPosition() {
        return playedPosition;
    }
}
