package com.vk.dto.video;

import com.vk.dto.common.VideoFile;

/** A video with the id of its owner (a user, or a community as a negative id). */
public class VideoOwner {
    public final int ownerId;
    public final VideoFile video;

    public VideoOwner(VideoFile video) {
        this.ownerId = video.ownerId;
        this.video = video;
    }
}
