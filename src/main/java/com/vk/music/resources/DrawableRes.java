/*
 * Gives the music module's drawable ids under plain names. Each field holds the id of the
 * same-named drawable from com.vk.music.R, read when the class initialises. The set holds play,
 * pause, next, previous, skip, forward and backward icons in several variants, plus cover
 * placeholders for songs and podcasts.
 */
package com.vk.music.resources;

import com.vk.music.R;

// Drawable resource ids of the player's notification.
public final class DrawableRes {
    public static final int aplayer_cover_placeholder = R.drawable.aplayer_cover_placeholder;
    /**
     * The podcast counterpart of the cover placeholder above.
     */
    public static final int aplayer_cover_placeholder_podcast = R.drawable.aplayer_cover_placeholder_podcast;
    public static final int ic_add_24 = R.drawable.ic_add_24;
    public static final int ic_backward_15_20 = R.drawable.ic_backward_15_20;
    public static final int ic_backward_15_24 = R.drawable.ic_backward_15_24;
    public static final int ic_backward_15_28 = R.drawable.ic_backward_15_28;
    public static final int ic_close_24 = R.drawable.ic_close_24;
    public static final int ic_forward_15_20 = R.drawable.ic_forward_15_20;
    public static final int ic_forward_15_24 = R.drawable.ic_forward_15_24;
    public static final int ic_forward_15_28 = R.drawable.ic_forward_15_28;
    public static final int ic_next_24 = R.drawable.ic_next_24;
    public static final int ic_next_36 = R.drawable.ic_next_36;
    public static final int ic_pause_24 = R.drawable.ic_pause_24;
    public static final int ic_pause_28 = R.drawable.ic_pause_28;
    public static final int ic_pause_36 = R.drawable.ic_pause_36;
    public static final int ic_play_24 = R.drawable.ic_play_24;
    public static final int ic_play_28 = R.drawable.ic_play_28;
    public static final int ic_play_36 = R.drawable.ic_play_36;
    public static final int ic_previous_24 = R.drawable.ic_previous_24;
    public static final int ic_previous_36 = R.drawable.ic_previous_36;
    public static final int ic_skip_next_28 = R.drawable.ic_skip_next_28;
    public static final int ic_skip_next_alpha_40_28 = R.drawable.ic_skip_next_alpha_40_28;
    public static final int ic_skip_previous_28 = R.drawable.ic_skip_previous_28;
    public static final int ic_skip_previous_alpha_40_28 = R.drawable.ic_skip_previous_alpha_40_28;
    /**
     * The play and pause icons in the status-bar form, separate from the in-layout icons above.
     */
    public static final int ic_stat_notify_pause = R.drawable.ic_stat_notify_pause;
    public static final int ic_stat_notify_play = R.drawable.ic_stat_notify_play;
    /**
     * The 96 variants of the song and podcast placeholders.
     */
    public static final int placeholder_podcast_96 = R.drawable.placeholder_podcast_96;
    public static final int placeholder_song_96 = R.drawable.placeholder_song_96;
}
