package com.vk.dto.newsfeed.activities;

/** A post's activity that announces an event. */
public class EventActivity {
}
