/*
 * Attaches a VideoFile. The image and track code getters read the video's fields on every call, so
 * they reflect later changes to that video.
 */
package com.vtosters.lite.attachments;

import com.vk.dto.common.Attachment;
import com.vk.dto.common.VideoFile;

public class VideoAttachment extends Attachment {
    private final VideoFile video;

    public VideoAttachment(VideoFile video) {
        this.video = video;
    }

    public VideoFile getVideo() { return video; }
    public String getImage() { return video.image; }
    public String getTrackCode() { return video.trackCode; }
}
