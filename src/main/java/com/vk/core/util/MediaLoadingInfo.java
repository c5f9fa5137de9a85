package com.vk.core.util;

/** How media is loaded: images of the size closest to their view's, or the largest one at hand. */
public class MediaLoadingInfo {
    public static final MediaLoadingInfo instance = new MediaLoadingInfo();

    public boolean shouldMatchViewSize() {
        return true;
    }
}
