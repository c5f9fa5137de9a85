package com.vk.music.player;

import com.vk.dto.music.MusicTrack;
import java.util.Set;

/** A snapshot of the player's current track: the track, its length and position (ms), the actions open. */
public class TrackInfo {
    private final MusicTrack track;
    private final int duration;
    private final int position;
    private final Set<PlayerAction> actions;

    public TrackInfo(MusicTrack track, int duration, int position, Set<PlayerAction> actions) {
        this.track = track;
        this.duration = duration;
        this.position = position;
        this.actions = actions;
    }

    public MusicTrack getTrack() {
        return track;
    }

    public boolean hasTrack() {
        return track != null;
    }

    /** A track of the catalogue (song or episode), not an ad; this player plays no ads. */
    public boolean isMusicTrack() {
        return track != null;
    }

    public int getDuration() {
        return duration;
    }

    public int getPosition() {
        return position;
    }

    public boolean isActionAvailable(PlayerAction action) {
        return actions.contains(action);
    }
}
