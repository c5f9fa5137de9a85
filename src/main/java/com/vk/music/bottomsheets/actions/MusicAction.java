package com.vk.music.bottomsheets.actions;

/** One row of a music bottom sheet: an action id with its icon and title. */
public class MusicAction {
    private final int id;
    private final int icon;
    private final int title;

    public MusicAction(int id, int icon, int title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    /** Told of taps on a sheet about [T]: an action row, or the header. */
    public interface ActionListener<T> {
        boolean onActionClick(MusicAction action, T t);

        void onPlaylistClick(T t);
    }
}
