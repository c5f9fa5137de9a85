/*
 * Draws a video attachment as a thumbnail inside comments, with a duration label and an
 * accessibility description. Tapping it opens the video. bind fills the text and then calls
 * bindImage, which hands VideoRestrictionView.loadPreview two callbacks: one shows the thumbnail
 * and the other shows the legacy restriction stub. imageDisposable keeps the preview load's
 * subscription between binds.
 */
package com.vk.newsfeed.holders.attachments.comments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.common.links.openVideo
import com.vk.core.util.toActivity
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.findView
import com.vk.extensions.setGone
import com.vk.extensions.shouldSkipClick
import com.vk.extensions.setVisible
import com.vk.libvideo.VideoUtils
import com.vk.libvideo.ui.VideoRestrictionView
import com.vk.music.ui.common.formatting.DurationFormatter
import com.vtosters.lite.R
import com.vtosters.lite.attachments.VideoAttachment
import io.reactivex.disposables.Disposable

class VideoThumbnailHolder(group: ViewGroup?) : ThumbnailHolder(R.layout.comments_thumb_video_item, group), View.OnClickListener {
    private val durationText: TextView = itemView.findView(R.id.upload_fail_progress_text)
    private val restrictionView: VideoRestrictionView = itemView.findView(R.id.video_restriction)
    private val legacyRestrictionView: com.vk.core.view.VideoRestrictionView = itemView.findView(R.id.video_restriction_stub)
    /**
     * Reused on every bind and reset with setLength(0) before it is filled again.
     */
    private val descriptionBuilder: StringBuilder = StringBuilder()

    private var imageDisposable: Disposable? = null

    init {
        itemView.setOnClickListener(this)
        imageView.setPlaceholderImage(R.drawable.bg_placeholder_video_140)
    }

    private fun bindImage(video: VideoAttachment) {
        video.video?.let {
            VideoRestrictionView.loadPreview(
                it,
                imageView,
                restrictionView,
                {
                    // Preview is allowed: show the thumbnail
                    imageView.setVisible()
                    durationText.setVisible()
                    restrictionView.setGone()
                    imageView.load(video.image)
                    legacyRestrictionView.setGone()
                },
                {
                    // Preview is restricted: show the restriction stub instead
                    imageView.setGone()
                    restrictionView.setGone()
                    legacyRestrictionView.setVisible()
                    legacyRestrictionView.bind()
                },
                { disposable ->
                    imageDisposable?.dispose()
                    imageDisposable = disposable
                },
                durationText
            )
        }
    }

    override fun bind(newsEntry: NewsEntry) {
        // When the attachment is not a VideoAttachment, every view is left as the last bind set
        // it.
        val video = attachment as? VideoAttachment
        video?.let {
            durationText.text = VideoUtils.formatDuration(it.video.duration)
            descriptionBuilder.setLength(0)
            descriptionBuilder.append(getString(R.string.video))
            // For a video titled "Trip" this gives "Video: Trip, " followed by the long form of
            // the duration. The word comes from the video string resource.
            descriptionBuilder.append(": ").append(it.video.title).append(", ")
            descriptionBuilder.append(DurationFormatter.formatLong(parent.context, it.video.duration))
            itemView.contentDescription = descriptionBuilder
            bindImage(it)
        }
    }

    override fun onClick(view: View?) {
        // Repeated fast taps are ignored. A context that does not resolve to an activity also
        // opens nothing.
        if (!shouldSkipClick()) {
            parent.context?.toActivity()?.let {
                val attach = attachment
                if (attach is VideoAttachment) {
                    openVideo(it, attach.video, ref, null, attach.trackCode, null, false)
                }
            }
        }
    }
}
