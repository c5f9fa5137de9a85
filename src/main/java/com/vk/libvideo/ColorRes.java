package com.vk.libvideo;

/** The colours that the video screens read, under the names their files use. */
public final class ColorRes {
    public static final int accent_blue = R.color.accent_blue;
    public static final int header_blue = R.color.header_blue;
    public static final int white = R.color.white;
    public static final int live_gift_send_button = R.color.live_gift_send_button;
    public static final int live_white_chat_transparent = R.color.live_white_chat_transparent;
    public static final int nice_red = R.color.nice_red;
    public static final int video_light_white = R.color.video_light_white;
    public static final int video_dark_while = R.color.video_dark_while;
}
