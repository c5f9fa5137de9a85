/*
 * Wraps any content object in a FaveItem and shows it as a feed entry whose link path is always
 * "fave".
 */
package com.vk.dto.newsfeed.entries;

/** A favorites item shown as a feed entry. */
public class FaveEntry extends NewsEntry {
    private final FaveItem faveItem;

    public FaveEntry(Object content) {
        faveItem = new FaveItem(content);
    }

    @Override public int getType() { return 20; }
    @Override public String getLinkPath() { return "fave"; }
    public FaveItem getFaveItem() { return faveItem; }

    public static class FaveItem {
        private final Object content;

        /**
         * Package-private; FaveEntry passes its content through as given, null included.
         */
        FaveItem(Object content) { this.content = content; }

        public Object getContent() { return content; }
    }
}
