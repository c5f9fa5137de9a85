/*
 * An ad entry of type 12 whose link string serves directly as its link path instead of being built
 * from ids.
 */
package com.vk.dto.newsfeed.entries;

/** An ad card in the feed. */
public class ShitAttachment extends NewsEntry {
    private final String adData;
    private final String link;

    public ShitAttachment(String adData, String link) {
        this.adData = adData;
        this.link = link;
    }

    @Override public int getType() { return 12; }
    @Override public String getLinkPath() { return link; }
    public String getAdData() { return adData; }
}
