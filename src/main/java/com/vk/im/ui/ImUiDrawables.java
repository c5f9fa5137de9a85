package com.vk.im.ui;

/** The messenger's drawables. */
public final class ImUiDrawables {
    public static final int ic_ghost_12 = R.drawable.ic_ghost_12;
    public static final int ic_ghost_18 = R.drawable.ic_ghost_18;
    public static final int ic_play_24 = R.drawable.ic_play_24;
    public static final int ic_pause_24 = R.drawable.ic_pause_24;
    public static final int vkim_audio_msg_player_progress = R.drawable.vkim_audio_msg_player_progress;

    public static final int vkim_ic_swipe_to_reply_20 = R.drawable.vkim_ic_swipe_to_reply_20;
    public static final int vkim_ic_swipe_to_reply_with_bg = R.drawable.vkim_ic_swipe_to_reply_with_bg;
    public static final int bg_im_system_msg = R.drawable.bg_im_system_msg;

    private ImUiDrawables() {}
}
