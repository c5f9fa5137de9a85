package com.vk.music.resources;

// Colours that no theme changes.
public final class StaticColors {
    public static final int white_alpha60 = 0x99FFFFFF;
}
