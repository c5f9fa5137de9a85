package com.vk.dto.common;

import java.io.Serializable;

/** A video. */
public class VideoFile implements Serializable {
    public int id;
    public int ownerId;
    public String title;
}
