package com.vk.music.bottomsheets.action;

/** An action row of a track's bottom sheet. */
public class MusicAction extends com.vk.music.bottomsheets.actions.MusicAction {

    public MusicAction(int id, int icon, int title) {
        super(id, icon, title);
    }

    /** Told of taps on a track's sheet: an action row ([handleAction]), or the track's source. */
    public interface ActionListener<T> {
        void openTrackSource(T item);

        boolean handleAction(MusicAction action, T item);
    }
}
