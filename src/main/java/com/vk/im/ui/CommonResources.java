package com.vk.im.ui;

/** The theme attributes that the messenger's views resolve. */
public final class CommonResources {
    public static final int accent = R.attr.accent;
    public static final int background_content = R.attr.background_content;
    public static final int text_primary = R.attr.text_primary;
    public static final int text_secondary = R.attr.text_secondary;
    public static final int im_ic_user_profile = R.attr.im_ic_user_profile;
    public static final int im_ic_group_profile = R.attr.im_ic_group_profile;
    public static final int im_ic_chat_settings = R.attr.im_ic_chat_settings;
    public static final int im_ic_search = R.attr.im_ic_search;
    public static final int im_ic_add_members = R.attr.im_ic_add_members;
    public static final int im_ic_pinned_msg_hide = R.attr.im_ic_pinned_msg_hide;
    public static final int im_ic_pinned_msg_show = R.attr.im_ic_pinned_msg_show;
    public static final int im_ic_pinned_msg_detach = R.attr.im_ic_pinned_msg_detach;
    public static final int im_ic_show_attaches = R.attr.im_ic_show_attaches;
    public static final int im_ic_invite_link = R.attr.im_ic_invite_link;
    public static final int im_ic_notifications_on = R.attr.im_ic_notifications_on;
    public static final int im_ic_notifications_off = R.attr.im_ic_notifications_off;
    public static final int im_ic_receive_msgs_enable = R.attr.im_ic_receive_msgs_enable;
    public static final int im_ic_receive_msgs_disable = R.attr.im_ic_receive_msgs_disable;
    public static final int im_ic_clear_history = R.attr.im_ic_clear_history;
    public static final int im_ic_leave_dialog = R.attr.im_ic_leave_dialog;
    public static final int im_ic_return_to_dialog = R.attr.im_ic_return_to_dialog;
    public static final int im_ic_voip_call_audio = R.attr.im_ic_voip_call_audio;
    public static final int im_ic_voip_call_video = R.attr.im_ic_voip_call_video;

    public static final int text_placeholder = R.attr.text_placeholder;
    public static final int im_service_message_text = R.attr.im_service_message_text;
    public static final int im_service_message_text_alternate = R.attr.im_service_message_text_alternate;
    public static final int im_bg_sticky_date = R.attr.im_bg_sticky_date;

    private CommonResources() {}
}
