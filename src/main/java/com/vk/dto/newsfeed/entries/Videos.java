/*
 * A feed entry of type 2 holding video attachments, whose counters and like state live on the
 * first video's VideoFile. Every Likable call and the link path go through video(), so setting the
 * like state here changes that VideoFile itself.
 */
package com.vk.dto.newsfeed.entries;

import com.vk.dto.common.Attachment;
import com.vk.dto.common.VideoFile;
import com.vk.dto.newsfeed.Likable;
import com.vtosters.lite.attachments.VideoAttachment;
import java.util.ArrayList;
import java.util.List;

/** A feed entry of videos; liking it likes its first video. */
public class Videos extends NewsEntry implements Likable {
    private final List<Attachment> items;

    public Videos(List<Attachment> items) {
        this.items = items;
    }

    public static Videos fromVideoFile(VideoFile video) {
        // A new one-item list, so the entry can be built from a lone VideoFile.
        List<Attachment> items = new ArrayList<>();
        items.add(new VideoAttachment(video));
        return new Videos(items);
    }

    @Override public int getType() { return 2; }
    /**
     * E.g. ownerId -1 and videoId 4 give "video-1_4".
     */
    @Override public String getLinkPath() { return "video" + video().ownerId + "_" + video().videoId; }
    public List<Attachment> getVideoItems() { return items; }

    public VideoAttachment first() {
        return items.isEmpty() ? null : (VideoAttachment) items.get(0);
    }

    /**
     * Needs a non-empty list whose first item is a VideoAttachment; with an empty list first()
     * returns null and this call throws NullPointerException.
     */
    private VideoFile video() { return first().getVideo(); }

    @Override public boolean getLiked() { return video().getLiked(); }
    @Override public void setLiked(boolean liked) { video().setLiked(liked); }
    @Override public int getLikesCount() { return video().getLikesCount(); }
    @Override public void setLikesCount(int count) { video().setLikesCount(count); }
    @Override public int commentsCount() { return video().commentsCount(); }
    @Override public boolean canComment() { return video().canComment(); }
    @Override public int repostsCount() { return video().repostsCount(); }
    @Override public int viewsCount() { return video().viewsCount(); }
}
