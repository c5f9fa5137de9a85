package com.vk.im.ui;

/** The theme attributes that the messenger's views resolve. */
public final class CommonResources {
    public static final int accent = R.attr.accent;
    public static final int background_content = R.attr.background_content;

    private CommonResources() {}
}
