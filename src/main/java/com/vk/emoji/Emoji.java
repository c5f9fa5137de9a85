package com.vk.emoji;

/**
 * The app's emoji set. Its images are not part of this program, so the system font draws the
 * emoji and the text is left as it is.
 */
public class Emoji {
    private static final Emoji instance = new Emoji();

    public static Emoji getInstance() {
        return instance;
    }

    public CharSequence replaceEmoji(CharSequence text) {
        return text;
    }
}
