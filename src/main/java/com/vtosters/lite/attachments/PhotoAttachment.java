/*
 * Attaches a Photo and copies its ownerId and id into final fields at construction; only trackCode
 * stays writable, and it starts as null.
 */
package com.vtosters.lite.attachments;

import com.vk.dto.common.Attachment;
import com.vk.dto.common.Photo;

public class PhotoAttachment extends Attachment {
    public final Photo photo;
    public final int ownerId;
    public final int id;
    public String trackCode;

    public PhotoAttachment(Photo photo) {
        this.photo = photo;
        ownerId = photo.ownerId;
        id = photo.id;
    }
}
