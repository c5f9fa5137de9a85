package com.vk.im.ui;

/** The view ids that the messenger's view holders look up. */
public final class ImUiIds {
    public static final int vkim_avatar = R.id.vkim_avatar;
    public static final int online = R.id.online;
    public static final int vkim_username = R.id.vkim_username;
    public static final int vkim_subtitle = R.id.vkim_subtitle;
    public static final int vkim_checkbox = R.id.vkim_checkbox;
    public static final int vkim_doc_item_type = R.id.vkim_doc_item_type;
    public static final int vkim_docs_item_title = R.id.vkim_docs_item_title;
    public static final int vkim_docs_item_info = R.id.vkim_docs_item_info;
    public static final int vkim_docs_item_thumb = R.id.vkim_docs_item_thumb;
    public static final int options = R.id.options;

    private ImUiIds() {}
}
