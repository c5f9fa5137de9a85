/*
 * Article data: a public url and a view count readable only through getViews.
 */
package com.vk.dto.common;

public class Article {
    private final int views;
    public final String url;

    public Article(int views, String url) {
        this.views = views;
        this.url = url;
    }

    public int getViews() {
        return views;
    }
}
