package com.vk.im.ui;

/** The theme attributes of the audio-message bar. */
public final class ImUiAttrs {
    public static final int accent = R.attr.accent;

    private ImUiAttrs() {}
}
