package com.vk.dto.common;

import com.vk.dto.music.Artist;
import java.util.List;

/** A music video, with its artists. */
public class MusicVideoFile extends VideoFile {
    public List<Artist> mainArtists;
    public List<Artist> featuredArtists;
    public boolean explicit;

    /** Explicit videos show an icon after their title. */
    public boolean hasTitleIcon() { return explicit; }
}
