/*
 * A mutable holder with no checks, whose setters store values as given. A new instance has
 * position -1, is neither playing nor paused, and has progress 0.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter;

/** The voice message that plays: its list position, state and progress. */
public class AudioMsgInfo {
    private int position = -1;
    private boolean playing;
    private boolean paused;
    private float progress;

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public boolean isPlaying() { return playing; }
    public void setPlaying(boolean playing) { this.playing = playing; }
    public boolean isPaused() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }
}
