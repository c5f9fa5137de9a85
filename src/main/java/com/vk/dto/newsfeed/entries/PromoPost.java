/*
 * An ad entry wrapping a Post with ad data and its own text; its link path is the wrapped post's,
 * e.g. "wall-1_10".
 */
package com.vk.dto.newsfeed.entries;

/** An advertised post. */
public class PromoPost extends NewsEntry {
    private final Post post;
    private final String adData;
    private final String text;

    public PromoPost(Post post, String adData, String text) {
        this.post = post;
        this.adData = adData;
        this.text = text;
    }

    @Override public int getType() { return 11; }
    @Override public String getLinkPath() { return post.getLinkPath(); }
    public Post getPost() { return post; }
    public String getAdData() { return adData; }
    public String getText() { return text; }
}
