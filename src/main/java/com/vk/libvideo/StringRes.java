package com.vk.libvideo;

/** The strings that the video screens read, under the names their files use. */
public final class StringRes {
    public static final int live_your_balance = R.string.live_your_balance;
}
