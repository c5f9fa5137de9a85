/*
 * A digest feed entry that stores only its track code; its type and link path never change.
 */
package com.vk.dto.newsfeed.entries;

/** A digest block of the feed. */
public class Digest extends NewsEntry {
    private final String trackCode;

    public Digest(String trackCode) {
        this.trackCode = trackCode;
    }

    @Override public int getType() { return 18; }
    @Override public String getLinkPath() { return "feed?section=digest"; }
    public String getTrackCode() { return trackCode; }
}
