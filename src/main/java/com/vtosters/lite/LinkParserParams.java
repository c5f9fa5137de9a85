package com.vtosters.lite;

import com.vk.common.listeners.PodcastTimeCodeClickListener;

/** How LinkParser reads a text: the kinds of links wanted, and the length (s) within which timecodes are links. */
public class LinkParserParams {
    private int flags;
    private int duration;
    private PodcastTimeCodeClickListener timeCodeClickListener;

    public LinkParserParams setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public int getFlags() {
        return flags;
    }

    public LinkParserParams setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public LinkParserParams setTimeCodeClickListener(PodcastTimeCodeClickListener listener) {
        timeCodeClickListener = listener;
        return this;
    }

    public PodcastTimeCodeClickListener getTimeCodeClickListener() {
        return timeCodeClickListener;
    }
}
