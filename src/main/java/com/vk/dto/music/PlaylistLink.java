package com.vk.dto.music;

import java.io.Serializable;

/** A link to a playlist: the user's copy of a followed playlist, by its own id and owner. */
public class PlaylistLink implements Serializable {
    public int id;
    public int ownerId;

    public PlaylistLink(int id, int ownerId) {
        this.id = id;
        this.ownerId = ownerId;
    }
}
