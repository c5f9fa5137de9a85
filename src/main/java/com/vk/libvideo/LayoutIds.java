package com.vk.libvideo;

/** The layouts that the video screens inflate, under the names their files use. */
public final class LayoutIds {
    public static final int actions_popup_item = b.h.l.a.LayoutIds.actions_popup_item;
    public static final int live_gifts = R.layout.live_gifts;
    public static final int video_bottom_view = R.layout.video_bottom_view;
}
