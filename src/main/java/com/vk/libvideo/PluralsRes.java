package com.vk.libvideo;

/** The plurals that the video screens read, under the names their files use. */
public final class PluralsRes {
    public static final int live_balance_votes_simple = R.plurals.live_balance_votes_simple;
    public static final int video_views = R.plurals.video_views;
}
