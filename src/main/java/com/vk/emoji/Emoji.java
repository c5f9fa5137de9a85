package com.vk.emoji;

/** Emoji in texts; the platform's font draws them, so a text keeps its characters. */
public class Emoji {
    private static final Emoji INSTANCE = new Emoji();

    public static Emoji getInstance() {
        return INSTANCE;
    }

    public CharSequence replaceEmoji(CharSequence text) {
        return text;
    }
}
