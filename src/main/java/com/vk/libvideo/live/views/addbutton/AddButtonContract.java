package com.vk.libvideo.live.views.addbutton;

/** The presenter of the add/subscribe button of the live screen. */
public interface AddButtonContract {

    void onAddButtonClick();

    void start();

    void stop();

    void reset();

    /** Active: the viewer has added the stream's owner (white button, blue text). */
    enum State {
        ACTIVE, INACTIVE;

        public boolean isActive() {
            return this == ACTIVE;
        }
    }
}
