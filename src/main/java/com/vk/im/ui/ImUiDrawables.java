package com.vk.im.ui;

/** The messenger's drawables. */
public final class ImUiDrawables {
    public static final int ic_ghost_12 = R.drawable.ic_ghost_12;
    public static final int ic_ghost_18 = R.drawable.ic_ghost_18;

    private ImUiDrawables() {}
}
