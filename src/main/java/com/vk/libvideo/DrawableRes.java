package com.vk.libvideo;

/** The drawables that the video screens read, under the names their files use. */
public final class DrawableRes {
    public static final int ic_star_10 = R.drawable.ic_star_10;
}
