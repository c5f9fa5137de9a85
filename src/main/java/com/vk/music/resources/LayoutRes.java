package com.vk.music.resources;

import com.vk.music.R;

// Layout resource ids of the player's notification.
public final class LayoutRes {
    public static final int audio_notification = R.layout.audio_notification;
    public static final int audio_notification_expanded = R.layout.audio_notification_expanded;
}
