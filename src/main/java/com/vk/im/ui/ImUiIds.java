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
    public static final int play_pause = R.id.play_pause;
    public static final int title = R.id.title;
    public static final int play_progress = R.id.play_progress;
    public static final int duration = R.id.duration;
    public static final int speed_container = R.id.speed_container;
    public static final int speed_value = R.id.speed_value;
    public static final int close = R.id.close;

    public static final int list = R.id.list;
    public static final int progress = R.id.progress;
    public static final int empty = R.id.empty;
    public static final int empty_title = R.id.empty_title;
    public static final int empty_subtitle = R.id.empty_subtitle;
    public static final int empty_chat_icon = R.id.empty_chat_icon;
    public static final int msg_list_sticky_date = R.id.msg_list_sticky_date;
    public static final int scroll_to_bottom = R.id.scroll_to_bottom;
    public static final int scroll_to_mention = R.id.scroll_to_mention;

    private ImUiIds() {}
}
