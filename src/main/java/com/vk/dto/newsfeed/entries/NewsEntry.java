package com.vk.dto.newsfeed.entries;

/** An entry of the news feed. */
public abstract class NewsEntry {

    /** The entry kind: 0 post, 1 photo, 2 video, 9 photo tag, ... */
    public abstract int getType();

    /** The entry's path on the site, as in "wall1_2". */
    public abstract String getLinkPath();
}
