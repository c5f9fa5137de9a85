package com.vk.im.ui;

/** The layouts that the messenger's view holders inflate. */
public final class ImUiLayouts {
    public static final int vkim_history_attach_doc = R.layout.vkim_history_attach_doc;

    public static final int vkim_msg_list = R.layout.vkim_msg_list;

    private ImUiLayouts() {}
}
