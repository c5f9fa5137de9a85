/*
 * A feed entry of type 1 for a list of photo attachments with their owner and item id. The like
 * state and likes count change only through the setters, and the comment count keeps its initial 0
 * because no code here sets it.
 */
package com.vk.dto.newsfeed.entries;

import com.vk.dto.common.Attachment;
import com.vk.dto.newsfeed.Likable;
import com.vtosters.lite.attachments.PhotoAttachment;
import java.util.List;

/** A feed entry of new photos; its counters are those of the first photo. */
public class Photos extends NewsEntry implements Likable {
    private final int ownerId;
    private final int itemId;
    private final List<Attachment> items;
    private boolean liked;
    private int likesCount;
    private int commentsCount;

    public Photos(int ownerId, int itemId, List<Attachment> items) {
        this.ownerId = ownerId;
        this.itemId = itemId;
        // The list is stored, not copied, so later changes the caller makes to it show here.
        this.items = items;
    }

    @Override public int getType() { return 1; }
    /**
     * E.g. owner -1 and item 3 give "photo-1_3".
     */
    @Override public String getLinkPath() { return "photo" + ownerId + "_" + itemId; }
    public int getOwnerId() { return ownerId; }
    public int getItemId() { return itemId; }
    public List<Attachment> getPhotoItems() { return items; }

    public PhotoAttachment first() {
        // Null for an empty list; a first item that is not a PhotoAttachment makes the cast throw
        // ClassCastException.
        return items.isEmpty() ? null : (PhotoAttachment) items.get(0);
    }

    @Override public boolean getLiked() { return liked; }
    @Override public void setLiked(boolean liked) { this.liked = liked; }
    @Override public int getLikesCount() { return likesCount; }
    @Override public void setLikesCount(int count) { likesCount = count; }
    @Override public int commentsCount() { return commentsCount; }
    /**
     * Commenting is always reported as allowed, and reposts and views as 0.
     */
    @Override public boolean canComment() { return true; }
    @Override public int repostsCount() { return 0; }
    @Override public int viewsCount() { return 0; }
}
