package com.vk.im.ui;

/** The messenger's drawables. */
public final class ImUiDrawables {
    public static final int ic_ghost_12 = R.drawable.ic_ghost_12;
    public static final int ic_ghost_18 = R.drawable.ic_ghost_18;
    public static final int ic_play_24 = R.drawable.ic_play_24;
    public static final int ic_pause_24 = R.drawable.ic_pause_24;
    public static final int vkim_audio_msg_player_progress = R.drawable.vkim_audio_msg_player_progress;

    private ImUiDrawables() {}
}
