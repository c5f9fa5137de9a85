/*
 * Shows a reposted post as a compact card: the owner's avatar, name, verify badge and a single
 * info line, with a tap on the card opening the post's content. bind fills every view from a Post,
 * and the private helpers decide the badge, the platform icon and whether the post counts as a
 * photo or video post. The same photo/video tests and flag 1048576 decide both what bind shows and
 * where onClick navigates, so a change to one side must match the other. infoBuilder is one
 * builder reused by every bind call.
 */
package com.vk.newsfeed.holders

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vk.common.links.openPhoto
import com.vk.common.links.openPost
import com.vk.common.links.openVideo
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.TimeUtils
import com.vk.core.utils.CustomImageUtils
import com.vk.core.utils.VerifyInfoHelper
import com.vk.core.utils.VideoFormatter
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.entries.Post
import com.vk.emoji.Emoji
import com.vk.extensions.findView
import com.vk.extensions.setTextColorAttr
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKCircleImageView
import com.vk.medianative.R
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.attachments.VideoAttachment
import com.vtosters.lite.ui.OverlayLinearLayout
import java.util.Locale

class RepostHolder(group: ViewGroup) : BaseNewsEntryHolder<Post>(R.layout.post_content_repost, group), View.OnClickListener {
    private val avatar = itemView.findView<VKCircleImageView>(R.id.progress)
    private val root = itemView.findView<OverlayLinearLayout>(R.id.clear)
    private val nameText = itemView.findView<TextView>(R.id.feedback_text_container)
    private val verifyIcon = itemView.findView<View>(R.id.icon)
    private val infoText = itemView.findView<TextView>(R.id.feed_header_date)
    /**
     * Cleared at the start of every bind, so text from an earlier post never carries over.
     */
    private val infoBuilder = SpannableStringBuilder()

    init {
        root.setOnClickListener(this)
    }

    /**
     * Only music videos change anything here. It replaces the owner name and avatar that bind has
     * already set with the artist's name and image, so it must run after them.
     */
    private fun bindArtist(videoFile: VideoFile?) {
        if (videoFile is MusicVideoFile) {
            val artist = VideoFormatter.getArtist(videoFile)
            nameText.text = Emoji.instance().replaceEmoji(artist?.name)
            avatar.clear()
            CustomImageUtils.setCustomImage(avatar, "artist")
            VideoFormatter.artistPhotoUrl(videoFile, avatar.width)?.also {
                avatar.load(it)
            }
        }
    }

    private fun updateVerifyIcon(official: Boolean, milkshake: Boolean) {
        val hasVerifyIcon = official || milkshake
        if (hasVerifyIcon) {
            // The drawable is set only when a badge shows; a hidden icon keeps its old background.
            verifyIcon.background = VerifyInfoHelper.getIcon(official, milkshake, parent.context)
        }
        verifyIcon.setVisible(hasVerifyIcon)
    }

    /**
     * Returns 0 for any platform not listed, and bind treats 0 as no icon.
     */
    private fun getPlatformIcon(post: Post): Int {
        return when (post.source.platform) {
            Post.Source.Platform.android -> R.drawable.ic_android_12
            Post.Source.Platform.iphone, Post.Source.Platform.ipad -> R.drawable.ic_ios_12
            Post.Source.Platform.wphone, Post.Source.Platform.windows -> R.drawable.ic_windows_12
            Post.Source.Platform.instagram -> R.drawable.ic_instagram_12
            Post.Source.Platform.prisma -> R.drawable.ic_prisma_12
            else -> 0
        }
    }

    /**
     * Looks only at the first attachment; any other type, or no attachments, gives null.
     */
    private fun getVideoFile(post: Post): VideoFile? {
        return (post.attachments.firstOrNull() as? VideoAttachment)?.video
    }

    private fun isPhotoPost(post: Post): Boolean {
        return post.postType == "photo"
    }

    private fun isVideoPost(post: Post): Boolean {
        return post.postType == "video"
    }

    override fun bind(post: Post) {
        // Flag bit 8388608 alone is enough to give the milkshake badge, even with no verifyInfo.
        val closeFriend = post.flags.isSet(8388608)
        val verifyInfo = post.owner.verifyInfo
        val official = verifyInfo != null && verifyInfo.isOfficial
        val milkshake = verifyInfo != null && verifyInfo.isMilkshake || closeFriend
        updateVerifyIcon(official, milkshake)

        nameText.text = Emoji.instance().replaceEmoji(post.owner.name)

        // MilkshakeHelper takes precedence, so with it enabled flag 1048576 no longer changes the
        // colour.
        nameText.setTextColorAttr(when {
            MilkshakeHelper.isEnabled() -> R.attr.highlight_text_default
            post.flags.isSet(1048576) -> R.attr.text_negative
            else -> R.attr.header_text
        })

        avatar.load(post.owner.avatar)
        // Positive uids get the user placeholder; zero or negative ones get noavatar.
        avatar.setPlaceholderImage(if (post.owner.getUid() > 0) R.drawable.user_photo_24 else R.drawable.noavatar)

        val videoFile = getVideoFile(post)
        infoBuilder.clear()
        // A zero or negative date adds no time, so the separators below are skipped.
        if (post.date > 0) {
            infoBuilder.append(TimeUtils.formatTime(post.date, resources))
        }
        when {
            // Only the first matching branch runs. With a date this gives "time, photo"; without
            // one it gives just "photo". A labeled post with a date gives the time, a space, then
            // the meta_verified text.
            post.flags.isSet(256) || isPhotoPost(post) -> {
                if (infoBuilder.isNotEmpty()) {
                    infoBuilder.append(", ")
                }
                infoBuilder.append(getString(R.string.photo).lowercase(Locale.getDefault()))
            }
            isVideoPost(post) -> {
                bindArtist(videoFile)
                if (infoBuilder.isNotEmpty()) {
                    infoBuilder.append(", ")
                }
                infoBuilder.append(getString(R.string.video).lowercase(Locale.getDefault()))
            }
            post.isLabeled() -> {
                if (infoBuilder.isNotEmpty()) {
                    infoBuilder.append(" ")
                }
                infoBuilder.append(getString(R.string.meta_verified))
            }
        }
        // Nothing appended so far (no date and no branch matched) falls back to the story string.
        if (infoBuilder.isEmpty()) {
            infoBuilder.append(getString(R.string.story))
        }
        val iconRes = getPlatformIcon(post)
        // Labeled posts never get the platform icon.
        if (iconRes != 0 && !post.isLabeled()) {
            // The platform icon goes after the text as an inline image span
            val icon = Spannable.Factory.getInstance().newSpannable("F")
            val drawable = ContextCompat.getDrawable(parent.context, iconRes)!!
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            // The span covers the single character at 0..1, so that character is drawn as the
            // drawable.
            icon.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, 0)
            infoBuilder.append(' ').append(icon)
        }
        // For a music video from a positive-uid owner, the formatted subtitle replaces the whole
        // built line, including the time and the icon.
        infoText.text = if (videoFile is MusicVideoFile && post.owner.getUid() > 0) {
            VideoFormatter.formatSubtitle(videoFile)
        } else {
            infoBuilder
        }
    }

    /**
     * Nothing happens when entry is null or carries flag 1048576. That is the same flag that
     * colours the name with text_negative.
     */
    override fun onClick(view: View) {
        val post = entry
        if (post != null) {
            if (post.flags.isSet(1048576)) {
                return
            }
            val attach = post.attachments.firstOrNull()
            val context = parent.context
            when {
                (post.flags.isSet(256) || isPhotoPost(post)) && attach is PhotoAttachment -> {
                    // The id is built as "ownerId_id", so ownerId 5 and id 7 give "5_7".
                    openPhoto(context, "${attach.ownerId}_${attach.id}", false, null, attach.trackCode, null)
                }
                isVideoPost(post) && attach is VideoAttachment -> {
                    openVideo(context, attach.video, ref, null, attach.video.trackCode, null)
                }
                else -> {
                    // Any other post, including a photo or video post whose first attachment has a
                    // different type, opens the post itself.
                    openPost(context, "${post.ownerId}_${post.postId}", null, null)
                }
            }
        }
    }
}
