/*
 * A RelativeLayout panel under a video that shows its title, view count, like/comment/share
 * counters and an add button, all filled in from a VideoFile. The constructor inflates the layout,
 * finds the child views and gives them their fixed icons once; bind then sets visibility, text and
 * icons for one file. In standalone builds bind also inflates a user-profile block on its first
 * call and reuses it after that. Share, comment and add clicks go straight to the listener given
 * to setButtonsOnClickListener, while like clicks run an animation first and then read that same
 * listener field.
 */
package com.vk.libvideo.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import base.core.app.build.BuildInfo

import com.vk.bridges.AuthBridge
import com.vk.bridges.SharingBridge
import com.vk.bridges.UsersBridgeProvider
import com.vk.core.drawable.RecoloredDrawable
import com.vk.core.util.Screen
import com.vk.core.util.StringUtils
import com.vk.core.util.TimeUtils
import com.vk.core.utils.CustomImageUtils
import com.vk.core.utils.VideoFormatter
import com.vk.core.view.OverlayTextView
import com.vk.core.widget.LikeAnimator
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.VideoFile
import com.vk.emoji.Emoji
import com.vk.extensions.findView
import com.vk.extensions.setOnClick
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKCircleImageView
import com.vk.libvideo.ActionIds
import com.vk.libvideo.AttrRes
import com.vk.libvideo.ColorRes
import com.vk.libvideo.DrawableRes
import com.vk.libvideo.LayoutIds
import com.vk.libvideo.PluralsRes
import com.vk.libvideo.StringRes
import com.vk.libvideo.VideoUtils

class VideoBottomPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RelativeLayout(context, attrs, defStyle) {

    private val addButton: OverlayTextView
    private val titleView: TextView
    private val likesContainer: View
    /**
     * This field and the four user fields below are assigned only in the standalone branch of
     * bind, on its first call.
     */
    private lateinit var shareButton: View
    private val likesCountView: TextView
    private val subtitleView: TextView
    private val likesIcon: ImageView
    private val shareCountView: TextView
    private val commentsCountView: TextView
    private lateinit var userContainer: View
    private lateinit var userPhoto: VKCircleImageView
    private lateinit var userTitle: TextView
    private lateinit var userSubtitle: TextView
    /**
     * Kept in a field so the like click handler made in bind can forward to whichever listener is
     * current when the click happens.
     */
    private var buttonsClickListener: OnClickListener? = null

    init {
        LayoutInflater.from(context).inflate(LayoutIds.video_bottom_view, this, true)
        subtitleView = findView(ActionIds.subtitle)
        commentsCountView = findView(ActionIds.comments)
        addButton = findView(ActionIds.add_video)
        shareCountView = findView(ActionIds.shares)
        titleView = findView(ActionIds.title)
        likesContainer = findView(ActionIds.likes)
        likesCountView = findView(ActionIds.tv_likes)
        likesIcon = findView(ActionIds.iv_likes)
        // All four buttons report to the same listener, so these tags are what set them apart.
        likesContainer.tag = "bottom_like"
        shareCountView.tag = "bottom_share"
        commentsCountView.tag = "bottom_comment"
        addButton.tag = "bottom_add"

        // The selected state shows a filled red heart and any other state shows the outline; the
        // empty state set matches everything, so it must be added last because the first matching
        // entry wins.
        val likesStates = StateListDrawable()
        likesStates.addState(
            intArrayOf(android.R.attr.state_selected),
            RecoloredDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_like_24), ContextCompat.getColor(context, ColorRes.nice_red))
        )
        // bind selects likesContainer, and a ViewGroup passes its selected state on to its
        // children, which is how this icon changes.
        likesStates.addState(intArrayOf(), RecoloredDrawable(
            ContextCompat.getDrawable(context, DrawableRes.ic_like_outline_24), ContextCompat.getColor(context, ColorRes.video_light_white)
        ))
        likesIcon.setImageDrawable(likesStates)
        commentsCountView.setCompoundDrawablesWithIntrinsicBounds(
            RecoloredDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_comment_outline_24), ContextCompat.getColor(context, ColorRes.video_light_white)),
            null,
            null,
            null
        )

        shareCountView.setCompoundDrawablesWithIntrinsicBounds(
            RecoloredDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_share_outline_24), ContextCompat.getColor(context, ColorRes.video_light_white)),
            null, null, null
        )
    }

    /**
     * A check icon when the video is already added or owned, a plus icon otherwise.
     */
    private fun getActionIcon(isAdded: Boolean) = if (isAdded) ContextCompat.getDrawable(context, DrawableRes.ic_check_24)
    else ContextCompat.getDrawable(context, DrawableRes.ic_add_24)

    private fun getActionColor(isAdded: Boolean) = if (isAdded) ContextCompat.getColor(context, ColorRes.video_dark_while)
    else ContextCompat.getColor(context, ColorRes.video_light_white)

    fun bind(file: VideoFile) {
        // True only for the current user's own video that is not marked added; such videos hide
        // the share and add buttons.
        val ownVideo = !file.added && AuthBridge.get().isCurrentUser(file.ownerId)
        likesCountView.setVisible(!BuildInfo.isStandalone() && file.canLike)
        likesContainer.setVisible(!BuildInfo.isStandalone() && file.canLike)
        shareCountView.setVisible(!BuildInfo.isStandalone() && file.canRepost && !ownVideo)
        commentsCountView.setVisible(!BuildInfo.isStandalone() && file.canComment)
        // A videoId of 0 hides the view count, and in standalone builds it hides the title as
        // well.
        subtitleView.setVisible((file.videoId != 0) && !file.viewsHidden)
        titleView.setVisible(!(BuildInfo.isStandalone() && file.videoId == 0))

        likesContainer.isSelected = file.liked
        // Zero counts give null text, so only the icon shows.
        likesCountView.text = if (file.likes > 0) StringUtils.formatCount(file.likes) else null
        shareCountView.text = if (file.reposts > 0) StringUtils.formatCount(file.reposts) else null
        commentsCountView.text = if (file.comments > 0 && file.canComment) StringUtils.formatCount(file.comments) else null
        // The view count picks the plural form and also fills in the number.
        subtitleView.text = resources.getQuantityString(PluralsRes.video_views, file.views, file.views)

        val isMusicVideo = file is MusicVideoFile
        // Music videos get opaque white, other titles a translucent white.
        titleView.setTextColor(if (isMusicVideo) Color.WHITE else 0x9AFFFFFF.toInt())
        titleView.text = Emoji.instance().replaceEmoji(if (isMusicVideo) VideoFormatter.formatTitle(context, file as MusicVideoFile, AttrRes.text_secondary) else file.title)
        // Unlike ownVideo, this is also true for added videos. For an own video that is not added,
        // ownVideo is true, so the button is hidden. For an own video that is added, ownVideo is
        // false, so the button shows a check icon and the delete description.
        val addedOrOwn = file.added || AuthBridge.get().isCurrentUser(file.ownerId)
        addButton.setSrc(RecoloredDrawable(getActionIcon(addedOrOwn), getActionColor(addedOrOwn)))
        addButton.visibility = if (file.canAdd && !ownVideo) View.VISIBLE else View.GONE
        addButton.contentDescription = context.getString(if (addedOrOwn) StringRes.video_accessibility_delete_video else StringRes.video_accessibility_add_video)

        // The lambda captures this file, so the animation aims at the opposite of file.liked as it
        // was at bind time; each bind replaces the handler.
        likesContainer.setOnClick { v ->
            LikeAnimator.animate(likesContainer, likesIcon, !file.liked, true)
            buttonsClickListener?.onClick(v)
        }

        if (BuildInfo.isStandalone()) {
            // A ViewStub can be inflated only once, so the profile views are looked up on the
            // first bind and reused later.
            if (!::userContainer.isInitialized) {
                userContainer = findViewById<ViewStub>(ActionIds.user_profile_stub).inflate()
                userPhoto = userContainer.findViewById(ActionIds.user_photo)
                userTitle = userContainer.findViewById(ActionIds.title)
                userSubtitle = userContainer.findViewById(ActionIds.subtitle)
                shareButton = userContainer.findViewById(ActionIds.share_btn)
            }

            if (isMusicVideo) {
                // The placeholder is set before load so it shows while the artist photo downloads;
                // the view's current width picks the photo size.
                CustomImageUtils.setPlaceholder(userPhoto, "artist_not_transparent")
                val musicVideoFile = file as MusicVideoFile
                userPhoto.load(VideoFormatter.artistPhotoUrl(musicVideoFile, userPhoto.width))
                userTitle.text = VideoFormatter.formatArtists(context, musicVideoFile, AttrRes.text_secondary)
                userSubtitle.text = VideoFormatter.formatSubtitle(musicVideoFile)
            } else {
                userPhoto.load(file.ownerPhoto)
                userPhoto.setPlaceholderImage(DrawableRes.user_placeholder)
                // A null or empty owner name shows "..." instead.
                userTitle.text = if (file.ownerName.isNullOrEmpty()) "..." else file.ownerName
                userSubtitle.text = TimeUtils.formatDate(file.date)
                // Opens the owner's profile; this handler is set only for non-music videos.
                userContainer.setOnClick { v ->
                    UsersBridgeProvider.get().openProfile(this@VideoBottomPanelView.context, file.ownerId)
                }
            }
            shareButton.setOnClick { v -> SharingBridge.get().share(this@VideoBottomPanelView.context, file) }
        }

        // A title badge takes precedence over the music title icon. Clearing the drawables
        // otherwise stops a reused panel from keeping the previous file's icon.
        if (file.hasTitleBadge()) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, VideoUtils.getTitleBadge(titleView.resources), null)
            titleView.compoundDrawablePadding = Screen.dp(8.0f)
        } else if (isMusicVideo && (file as MusicVideoFile).hasTitleIcon()) {
            VideoFormatter.setTitleIcon(titleView, true, AttrRes.icon_secondary)
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * Passing null removes the click handling from share, comments and add, and like clicks
     * forward nowhere.
     */
    fun setButtonsOnClickListener(listener: OnClickListener?) {
        shareCountView.setOnClickListener(listener)
        commentsCountView.setOnClickListener(listener)
        addButton.setOnClickListener(listener)
        buttonsClickListener = listener
    }

    /**
     * The margin changes only when the requested state differs from the current one. Enabling sets
     * it to 14dp if it is 0, and disabling resets any positive margin to 0.
     */
    fun setMarginTop(enable: Boolean) {
        with(titleView.layoutParams as ViewGroup.MarginLayoutParams) {
            if (enable && topMargin == 0) {
                topMargin = topMarginPx
            } else if (!enable && topMargin > 0) {
                topMargin = 0
            }
        }
    }

    companion object {

        /**
         * Converted from dp to pixels once and shared by every instance.
         */
        private val topMarginPx: Int = Screen.dp(14)
    }
}
