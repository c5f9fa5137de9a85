package com.vk.im.ui;

/** The messenger's drawables. */
public final class ImUiDrawables {
    public static final int ic_ghost_12 = R.drawable.ic_ghost_12;
    public static final int ic_ghost_18 = R.drawable.ic_ghost_18;

    public static final int vkim_ic_swipe_to_reply_20 = R.drawable.vkim_ic_swipe_to_reply_20;
    public static final int vkim_ic_swipe_to_reply_with_bg = R.drawable.vkim_ic_swipe_to_reply_with_bg;
    public static final int bg_im_system_msg = R.drawable.bg_im_system_msg;

    private ImUiDrawables() {}
}
