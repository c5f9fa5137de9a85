package com.vk.newsfeed.holders.attachments.comments;

import android.view.ViewGroup;
import com.vk.dto.common.Attachment;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.imageloader.view.VKImageView;
import com.vk.newsfeed.holders.BaseNewsEntryHolder;
import com.vtosters.lite.R;

/** One attachment of a comment shown as a thumbnail; its layout holds the image view `thumb`. */
public abstract class ThumbnailHolder extends BaseNewsEntryHolder<NewsEntry> {
    private final VKImageView imageView;
    private Attachment attachment;

    public ThumbnailHolder(int layoutRes, ViewGroup parent) {
        super(layoutRes, parent);
        imageView = itemView.findViewById(R.id.thumb);
    }

    /** Shows [attachment], a comment's attachment under [entry]. */
    public void bindAttachment(Attachment attachment, NewsEntry entry) {
        this.attachment = attachment;
        bindEntry(entry);
    }

    public VKImageView getImageView() { return imageView; }
    public Attachment getAttachment() { return attachment; }
}
