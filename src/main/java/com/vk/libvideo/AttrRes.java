package com.vk.libvideo;

/** The theme attributes that the video screens read, under the names their files use. */
public final class AttrRes {
    public static final int text_secondary = R.attr.text_secondary;
    public static final int icon_secondary = R.attr.icon_secondary;
}
