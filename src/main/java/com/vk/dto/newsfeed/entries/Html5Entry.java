/*
 * Holds an owner id, an entry id and a url; the link path puts no separator after "html5", so
 * owner 5 and entry 7 give "html55_7".
 */
package com.vk.dto.newsfeed.entries;

/** A feed entry shown as an HTML5 page. */
public class Html5Entry extends NewsEntry {
    private final int ownerId;
    private final int entryId;
    private final String url;

    public Html5Entry(int ownerId, int entryId, String url) {
        this.ownerId = ownerId;
        this.entryId = entryId;
        this.url = url;
    }

    @Override public int getType() { return 30; }
    @Override public String getLinkPath() { return "html5" + ownerId + "_" + entryId; }
    public int ownerId() { return ownerId; }
    public int entryId() { return entryId; }
    public String getUrl() { return url; }
}
