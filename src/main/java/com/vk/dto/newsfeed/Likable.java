package com.vk.dto.newsfeed;

/** An item with likes, comments, reposts and views counters. */
public interface Likable {
    boolean getLiked();

    void setLiked(boolean liked);

    int getLikesCount();

    void setLikesCount(int count);

    int commentsCount();

    boolean canComment();

    int repostsCount();

    int viewsCount();
}
