package com.vk.libvideo;

/** The strings that the video screens read, under the names their files use. */
public final class StringRes {
    public static final int live_your_balance = R.string.live_your_balance;
    public static final int video_accessibility_add_video = R.string.video_accessibility_add_video;
    public static final int video_accessibility_delete_video = R.string.video_accessibility_delete_video;
}
