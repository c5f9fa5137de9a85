package com.vk.im.ui;

/** The messenger's plurals. */
public final class ImUiPlurals {
    public static final int vkim_popup_msg_delete_submit_desc = R.plurals.vkim_popup_msg_delete_submit_desc;
    public static final int vkim_popup_msg_spam_submit_desc = R.plurals.vkim_popup_msg_spam_submit_desc;

    private ImUiPlurals() {}
}
