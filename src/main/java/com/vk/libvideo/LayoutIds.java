package com.vk.libvideo;

/** The layouts that the video screens inflate, under the names their files use. */
public final class LayoutIds {
    public static final int live_gifts = R.layout.live_gifts;
}
