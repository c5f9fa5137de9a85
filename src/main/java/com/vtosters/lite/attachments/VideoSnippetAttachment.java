package com.vtosters.lite.attachments;

import com.vk.dto.common.VideoFile;

/** A video shown as a snippet card. */
public class VideoSnippetAttachment extends VideoAttachment {
    public VideoSnippetAttachment(VideoFile video) {
        super(video);
    }
}
