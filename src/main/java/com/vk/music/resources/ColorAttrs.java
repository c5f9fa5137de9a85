package com.vk.music.resources;

import com.vk.music.R;

// Theme colour attributes of the music part.
public final class ColorAttrs {
    public static final int text_secondary = R.attr.text_secondary;
}
