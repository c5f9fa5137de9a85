package com.vk.im.ui;

/** The layouts that the messenger's view holders inflate. */
public final class ImUiLayouts {
    public static final int vkim_history_attach_doc = R.layout.vkim_history_attach_doc;
    public static final int vkim_audio_msg_player = R.layout.vkim_audio_msg_player;
    public static final int vkim_dialog_bar_button_primary = R.layout.vkim_dialog_bar_button_primary;
    public static final int vkim_dialog_bar_button_secondary = R.layout.vkim_dialog_bar_button_secondary;
    public static final int vkim_dialog_bar_button_tertiary = R.layout.vkim_dialog_bar_button_tertiary;

    public static final int vkim_msg_list = R.layout.vkim_msg_list;

    private ImUiLayouts() {}
}
