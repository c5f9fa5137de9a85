/*
 * Renders the footer row of a news-feed entry, with like, comment, share and view counters and an
 * optional add button, and handles taps on those controls. onBind sorts the entry by type (post,
 * promo post, videos, photos or faved item) and collects facts about its first attachment and
 * signers. It then fills the counters through bindLikable or bindFave and sets the visibility and
 * top margin of the extra layout. onClick always reads the holder's current item, so it acts on
 * whatever entry was bound last. Clicks lead to like toggling, comment screens, the Sharing dialog
 * or a VideoFileController add/remove request.
 */
package com.vk.newsfeed.holders

import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vk.bridges.PostsBridgeProvider
import com.vk.common.links.openPost
import com.vk.core.drawable.RecoloredDrawable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.StringUtils
import com.vk.core.widget.LikeAnimator
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.Attachment
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.Likable
import com.vk.dto.newsfeed.activities.EventActivity
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Photos
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.dto.newsfeed.entries.Videos
import com.vk.extensions.dpToPx
import com.vk.extensions.setVisible
import com.vk.extensions.shouldSkipClick
import com.vk.libvideo.VideoFileController
import com.vk.log.L
import com.vk.medianative.R
import com.vk.newsfeed.controllers.PostsController
import com.vk.sharing.Sharing
import com.vk.sharing.action.Actions
import com.vk.sharing.attachment.Attachments
import com.vtosters.lite.attachments.ArticleAttachment
import com.vtosters.lite.attachments.AudioArtistAttachment
import com.vtosters.lite.attachments.AudioPlaylistAttachment
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.attachments.EventAttachment
import com.vtosters.lite.attachments.GeoAttachment
import com.vtosters.lite.attachments.MarketAttachment
import com.vtosters.lite.attachments.MiniAppAttachment
import com.vtosters.lite.attachments.NarrativeAttachment
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.attachments.PodcastAttachment
import com.vtosters.lite.attachments.PollAttachment
import com.vtosters.lite.attachments.PrettyCardAttachment
import com.vtosters.lite.attachments.ThumbAttachment
import com.vtosters.lite.attachments.VideoAttachment
import com.vtosters.lite.attachments.VideoSnippetAttachment
import com.vtosters.lite.auth.VKAuth
import com.vtosters.lite.fragments.market.GoodFragment
import com.vtosters.lite.ui.display.PostDisplayContext

/**
 * The holder which contains the like, share and comment buttons.
 */
abstract class BaseFooterHolder(layoutRes: Int, parent: ViewGroup) :
    BaseNewsEntryHolder<NewsEntry>(layoutRes, parent), View.OnClickListener {

    /**
     * The clickable container for the like icon and count; its selected state drives the like
     * icon's StateListDrawable and its content description carries the like count.
     */
    private val likesLayout: View
    private val likesCount: TextView
    private val likesIcon: ImageView

    private val commentsCount: TextView

    /**
     * Exposes the comment counter view to subclasses without letting them replace the private
     * field.
     */
    protected val commentsView: TextView
        get() = commentsCount

    private val sharesCount: TextView
    private val viewsCount: TextView
    /**
     * Nullable because findViewById returns null when the inflated layout has no view with that
     * id; each use is guarded.
     */
    private val extraLayout: View?
    protected val dividerView: View?
    protected val addButton: View?

    init {
        likesLayout = itemView.findViewById(R.id.likes)
        likesCount = likesLayout.findViewById(R.id.tv_likes)
        likesIcon = likesLayout.findViewById(R.id.iv_likes)
        commentsCount = itemView.findViewById(R.id.comments)
        sharesCount = itemView.findViewById(R.id.shares)
        viewsCount = itemView.findViewById(R.id.views)
        extraLayout = itemView.findViewById(R.id.extra_layout)
        dividerView = itemView.findViewById(R.id.divider)
        addButton = itemView.findViewById(R.id.add)

        // One listener handles every footer button; onClick tells them apart by comparing the
        // view's identity with these fields.
        likesLayout.setOnClickListener(this)
        commentsCount.setOnClickListener(this)
        sharesCount.setOnClickListener(this)
        addButton?.setOnClickListener(this)

        // Resolved from the current theme once per holder, so a theme change only affects holders
        // created afterwards.
        val colorTintFooterButton = VKThemeHelper.resolveColor(R.attr.vk_ui_icon_thumb_down)
        val colorTintFooterButtonActive = VKThemeHelper.resolveColor(R.attr.vk_icon_like_outline_blue)

        val likeIcon = StateListDrawable()

        val checked = RecoloredDrawable(
            ContextCompat.getDrawable(parent.context, R.drawable.vk_icon_like_48),
            colorTintFooterButtonActive
        )
        // The order matters: StateListDrawable uses the first state set that matches, so the
        // selected entry must come before the catch-all one.
        likeIcon.addState(intArrayOf(android.R.attr.state_selected), checked)

        val unchecked = RecoloredDrawable(
            ContextCompat.getDrawable(parent.context, R.drawable.vk_icon_like_outline_48),
            colorTintFooterButton
        )
        // The empty state set matches any state, so it serves as the fallback when the view is not
        // selected.
        likeIcon.addState(intArrayOf(), unchecked)

        likesIcon.setImageDrawable(likeIcon)
    }

    /**
     * Uses the compact format when the screen is narrower than 768 dp and the full format
     * otherwise, e.g. the same count is abbreviated on a 360 dp phone but written out on a 800 dp
     * screen.
     */
    private fun formatCount(count: Int): CharSequence {
        return if (Screen.widthDp() < 768) {
            StringUtils.formatCompactCount(count.toLong())
        } else {
            StringUtils.formatCount(count)
        }
    }

    /**
     * Zero or negative counts clear the text rather than showing "0", so a button with nothing to
     * count shows only its icon.
     */
    private fun bindCounters(commentsCount: Int = 0, likesCount: Int = 0, sharesCount: Int = 0, viewsCount: Int = 0) {
        this.commentsCount.text = if (commentsCount > 0) formatCount(commentsCount) else null
        this.likesCount.text = if (likesCount > 0) formatCount(likesCount) else null
        this.sharesCount.text = if (sharesCount > 0) formatCount(sharesCount) else null
        this.viewsCount.text = if (viewsCount > 0) formatCount(viewsCount) else null

        // Accessibility text uses the plural resource with the count when there is one (e.g.
        // likesCount 3 picks the quantity-3 form), otherwise the plain action name.
        this.likesLayout.contentDescription = if (likesCount > 0) {
            getQuantityString(R.plurals.like, likesCount, likesCount)
        } else {
            getString(R.string.like)
        }
        this.commentsCount.contentDescription = if (commentsCount > 0) {
            getQuantityString(R.plurals.comment, commentsCount, commentsCount)
        } else {
            getString(R.string.comment)
        }
        this.sharesCount.contentDescription = if (sharesCount > 0) {
            getQuantityString(R.plurals.share, sharesCount, sharesCount)
        } else {
            getString(R.string.share)
        }
        // Unlike the other counters, views get no fallback label, because the views counter is not
        // a button.
        if (viewsCount > 0) {
            this.viewsCount.contentDescription = getQuantityString(R.plurals.view_count, viewsCount, viewsCount)
        } else {
            this.viewsCount.contentDescription = null
        }
    }

    /**
     * Local flags are filled per entry type first, then fed into the extra-layout visibility and
     * margin rules below; flags that no branch sets keep their initial values.
     */
    override fun onBind(entry: NewsEntry) {
        var attachment: Attachment? = null
        var hasText: Boolean? = null
        var attachmentsCount = 0
        var hasSignedAuthor = false
        var hasFeedback = false
        var showDividerView = false
        var hideLoveLabel = false
        var hasSigner = false
        var hasInfoAboutFriendsLiked = false
        var hasPagesInterestingForYouLabel = false
        var isEvent = false

        // Shared by plain posts and faved posts: a repost's attachments and signer take precedence
        // over the outer post's, while hasSignedAuthor and isEvent always come from the outer
        // post.
        fun bindPost(post: Post) {
            val repost = post.getRepost()
            val attachments = repost?.getAttachments() ?: post.getAttachments()
            attachment = attachments.firstOrNull()
            attachmentsCount = attachments.size
            hasSigner = (repost?.getSigner() ?: post.getSigner()) != null
            hasSignedAuthor = post.hasSignedAuthor()
            isEvent = post.getActivity() is EventActivity
        }

        // Only PromoPost sets hasText to a real value; every other branch leaves it null, which
        // the rules below treat the same as false.
        if (entry is Post) {
            bindPost(entry)
        } else if (entry is PromoPost) {
            val originalPost = entry.getPost()
            val repost = originalPost.getRepost()
            val attachments = repost?.getAttachments() ?: originalPost.getAttachments()
            attachment = attachments.firstOrNull()
            hasText = entry.getText().isNotEmpty()
            attachmentsCount = attachments.size
            hasSigner = repost?.getSigner() ?: originalPost.getSigner() != null
            hasSignedAuthor = originalPost.hasSignedAuthor()
            isEvent = originalPost.getActivity() is EventActivity
        } else if (entry is Videos) {
            val videoAttachments = entry.getVideoItems()
            attachment = videoAttachments?.firstOrNull()
            attachmentsCount = videoAttachments?.size ?: 0
        } else if (entry is Photos) {
            val photoAttachments = entry.getPhotoItems()
            attachment = photoAttachments?.firstOrNull()
            attachmentsCount = photoAttachments?.size ?: 0
        } else if (entry is FaveEntry) {
            val entryHeader = entry.getFaveItem()
            val fave = entryHeader.getContent()
            if (fave is Post) {
                bindPost(fave)
            } else if (fave is ArticleAttachment) {
                attachment = fave
            } else if (fave is SnippetAttachment) {
                attachment = fave
            }
        } else {
            hasText = null
        }

        // Likable entries bind their counters directly; faved items are handled by bindFave, which
        // picks the binding by content type. An entry that is neither leaves the counters as they
        // were.
        if (entry is Likable) {
            bindLikable(entry)
        } else if (entry is FaveEntry) {
            bindFave(entry)
        }
        // Kotlin binds && tighter than ||, so the layout hides if any of the first three flags is
        // set, or if none of the conjunction's conditions hold. For example, a post with no signer
        // and no signed author whose first attachment is a poll is hidden, while the same post
        // with a single video is shown.
        if (extraLayout != null) {
            val hide = hideLoveLabel && isContextActive(getDisplayContext())
                    || isEvent
                    || showDividerView
                    || !hasSigner
                    && !hasSignedAuthor
                    && hasText != true
                    && !hasInfoAboutFriendsLiked
                    && !hasFeedback
                    && !shouldShowAttachment(attachment, attachmentsCount)
            setVisible(extraLayout, !hide)
        }
        // The top margin is set even when the layout has just been hidden, so it is already
        // correct if a later bind shows it.
        val extraLayoutParams = extraLayout?.layoutParams
        if (extraLayoutParams is MarginLayoutParams) {
            // The margin is 0 when some signer, author, text or friends line is present, and 7.5
            // dp converted to pixels otherwise.
            extraLayoutParams.topMargin = if (hasSigner
                || hasFeedback
                || hasSignedAuthor
                || hasText == true
                || hasInfoAboutFriendsLiked
            ) {
                0
            } else {
                getResources().dpToPx(7.5f)
            }
        }
        // Runs after bindFave, so for a faved article this keeps the like button hidden even
        // though a Likable binding elsewhere may have shown it.
        setVisible(likesLayout, isNotArticleFave)
        setVisible(sharesCount, true)
        if (dividerView != null) {
            setVisible(dividerView, hasPagesInterestingForYouLabel)
        }
    }


    /**
     * Decides from the first attachment whether it counts as content that keeps the extra layout
     * visible. Most rich card types return false. A video counts only when it is the sole
     * attachment, a document only when it has no preview URL, and unlisted types (including null)
     * return true.
     */
    private fun shouldShowAttachment(attachment: Attachment?, attachmentsCount: Int): Boolean {
        return if (attachment is VideoSnippetAttachment) {
            true
        } else if (attachment is VideoAttachment) {
            attachmentsCount == 1
        } else if (attachment is ThumbAttachment) {
            false
        } else if (attachment is AudioArtistAttachment) {
            false
        } else if (attachment is AudioPlaylistAttachment) {
            false
        } else if (attachment is SnippetAttachment) {
            false
        } else if (attachment is ArticleAttachment) {
            false
        } else if (attachment is PollAttachment) {
            false
        } else if (attachment is PrettyCardAttachment) {
            false
        } else if (attachment is MarketAttachment) {
            false
        } else if (attachment is EventAttachment) {
            false
        } else if (attachment is PodcastAttachment) {
            false
        } else if (attachment is GeoAttachment) {
            attachment.type != 3
        } else if (attachment is DocumentAttachment) {
            TextUtils.isEmpty(attachment.previewUrl)
        } else if (attachment is MiniAppAttachment) {
            false
        } else if (attachment is NarrativeAttachment) {
            false
        } else {
            true
        }
    }

    /**
     * Reads the bound item, not the onBind argument; false only when the item is a FaveEntry whose
     * content is an article.
     */
    private val isNotArticleFave: Boolean
        get() {
            val newsEntry = item
            if (newsEntry is FaveEntry) {
                return newsEntry.getFaveItem().getContent() !is ArticleAttachment
            }
            return true
        }

    /**
     * A null display context counts as inactive.
     */
    private fun isContextActive(displayContext: PostDisplayContext?): Boolean {
        return displayContext?.isActive() ?: false
    }

    /**
     * Faved videos show likes and comments through the Likable binding but never a views count.
     * The add button shows as selected when the video cannot be added, i.e. it is already added.
     */
    private fun bindVideo(video: VideoFile) {
        bindLikable(video)
        setVisible(viewsCount, false)
        addButton?.isSelected = !video.canAdd
        addButton?.let { setVisible(it, true) }
    }

    /**
     * Articles show only the share button and an optional views counter. Comments, likes and add
     * are hidden, and all other counters are cleared by the bindCounters defaults.
     */
    private fun bindArticle(attachment: ArticleAttachment) {
        val viewsCount = attachment.getArticle().getViews()
        addButton?.let { setVisible(it, false) }
        setVisible(commentsCount, false)
        setVisible(likesLayout, false)
        setVisible(sharesCount, true)
        bindCounters(viewsCount = viewsCount)
        setVisible(this.viewsCount, viewsCount > 0)
    }

    /**
     * Also hides the add button, so only bindVideo, which calls this first and then shows the
     * button, leaves it visible.
     */
    private fun bindLikable(likable: Likable) {
        val commentsCount = likable.commentsCount()
        val canComment = likable.canComment()
        val likesCount = likable.likesCount
        val sharesCount = likable.repostsCount()
        val viewsCount = likable.viewsCount()
        val liked = likable.liked

        bindCounters(commentsCount, likesCount, sharesCount, viewsCount)
        addButton?.let { setVisible(it, false) }
        // The comment button stays visible at zero comments when commenting is allowed, so the
        // first comment can be written.
        setVisible(this.commentsCount, commentsCount > 0 || canComment)
        // Videos entries never show views, even with a positive count.
        setVisible(this.viewsCount, likable !is Videos && viewsCount > 0)

        // Selection switches the like icon to its tinted "liked" drawable through the state list
        // set up in init.
        likesLayout.isSelected = liked
    }

    /**
     * Content other than a post, article or video binds nothing, leaving the counters from the
     * previous bind.
     */
    private fun bindFave(entry: FaveEntry) {
        val attachmentHeader = entry.getFaveItem()
        val attachment = attachmentHeader.getContent()
        if (attachment is Post) {
            bindLikable(attachment)
        } else if (attachment is ArticleAttachment) {
            bindArticle(attachment)
        } else if (attachment is VideoAttachment) {
            bindVideo(attachment.getVideo())
        }
    }

    /**
     * Returns early when shouldSkipClick reports true; otherwise dispatches on which footer view
     * was tapped and the type of the current item.
     */
    override fun onClick(v: View?) {
        if (shouldSkipClick()) {
            return
        }
        val newsEntry = item
        // A faved item is not itself Likable, so the like goes to the faved video or post inside
        // it.
        if (v === likesLayout) {
            if (newsEntry is Likable) {
                toggleLike(newsEntry)
            } else if (newsEntry is FaveEntry) {
                val entryHeader = newsEntry.getFaveItem()
                val content = entryHeader.getContent()
                if (content is VideoAttachment) {
                    toggleLike(content.getVideo())
                } else if (content is Post) {
                    toggleLike(content)
                }
            }
        } else if (v === commentsCount) {
            if (newsEntry is Videos) {
                val videoAttachments = newsEntry.getVideoItems()
                if (videoAttachments != null && videoAttachments.size == 1) {
                    val attachment = newsEntry.first()
                    val video = attachment?.getVideo()
                    if (video != null) {
                        openVideo(video)
                    }
                }
            } else if (newsEntry is Photos) {
                notifyPhotosClicked(newsEntry)
            } else if (newsEntry is FaveEntry) {
                val entryHeader = newsEntry.getFaveItem()
                val content = entryHeader.getContent()
                if (content is VideoAttachment) {
                    openVideo(content.getVideo())
                } else if (content is Post) {
                    openEntry(content)
                }
            } else {
                openEntry(newsEntry)
            }
        } else if (v === sharesCount) {
            val context = getParent().context
            if (VKAuth.ensureAuthorized(context)) {
                if (newsEntry is Post) {
                    sharePost(newsEntry)
                } else if (newsEntry is PromoPost) {
                    sharePromo(newsEntry)
                } else if (newsEntry is Videos) {
                    shareVideos(newsEntry)
                } else if (newsEntry is Photos) {
                    sharePhotoAttachment(newsEntry)
                } else if (newsEntry is FaveEntry) {
                    shareFave(newsEntry)
                }
            }
        } else if (v === addButton) {
            if (v != null && newsEntry is FaveEntry) {
                val headerAttachment = newsEntry.getFaveItem()
                val attachment = headerAttachment.getContent()
                if (attachment is VideoAttachment) {
                    val video = attachment.getVideo()
                    // The listener keeps the button state in step with the video after the request
                    // finishes.
                    val controller = VideoFileController(video, getRef(), null)
                    controller.setListener(object : VideoFileController.VideoFileListener {
                        override fun onVideoUpdated(video: VideoFile) {
                            // When the controller reports a toggle, the current selection is
                            // flipped. A null button is treated as selected, which flips it to
                            // false.
                            if (controller.isToggled()) {
                                addButton?.isSelected = !(addButton?.isSelected ?: true)
                            } else {
                                // Otherwise the state is re-read from the item, and only applied
                                // if the holder still shows the same video, since the holder may
                                // have been rebound to another entry while the request ran.
                                val newsEntry = getItem()
                                if (newsEntry is FaveEntry) {
                                    val headerAttachment = newsEntry.getFaveItem()
                                    val attachment = headerAttachment.getContent()
                                    if (attachment is VideoAttachment && attachment.getVideo() == video) {
                                        addButton?.isSelected = !video.canAdd
                                    }
                                }
                            }
                        }

                        override fun dismiss() {

                        }

                    })
                    if (video.canAdd) {
                        controller.addVideo(getParent().context)
                    } else {
                        controller.removeVideo(getParent().context)
                    }
                }
            }
        }
    }

    /**
     * Content types other than a post, article or video only log an error, and no dialog appears.
     */
    private fun shareFave(newsEntry: FaveEntry) {
        val header = newsEntry.getFaveItem()
        val attachment = header.getContent()
        when (attachment) {
            is Post -> {
                sharePost(attachment)
            }
            is ArticleAttachment -> {
                shareArticle(attachment)
            }
            is VideoAttachment -> {
                shareVideo(attachment)
            }
            else -> {
                L.logError("Unsupported share for fave entry $newsEntry with $attachment")
            }
        }
    }

    /**
     * Market posts are shared as their product when possible, and all other posts are shared as
     * posts.
     */
    private fun sharePost(post: Post) {
        if (post.isMarket()) {
            sharePostAsMarket(post)
        } else {
            sharePlainPost(post)
        }
    }

    /**
     * The market path needs exactly one attachment and a MarketAttachment with a product in first
     * place; otherwise it logs an error and falls back to plain post sharing.
     */
    private fun sharePostAsMarket(post: Post) {
        val good = (post.getAttachments().getOrNull(0) as? MarketAttachment)?.good
        if (post.getAttachments().size != 1 || good == null) {
            L.logError("Can't share post as market because it does not satisfy the contract: $post")
            sharePlainPost(post)
        } else {
            val context = getParent().context
            val builder = Sharing.from(context)
            builder.setAttachment(Attachments.attachmentOf(good))
            builder.setActions(Actions.actionsFor(good))
            builder.setRef(getRef())
            builder.show()
        }
    }

    /**
     * Every share helper follows the same order: build from the parent's context, then set the
     * attachment, actions and referrer, then show.
     */
    private fun sharePlainPost(post: Post) {
        val context = getParent().context
        val builder = Sharing.from(context)
        builder.setAttachment(Attachments.attachmentOf(post))
        builder.setActions(Actions.actionsFor(post))
        builder.setRef(getRef())
        builder.show()
    }

    /**
     * Shares the VideoFile inside the attachment rather than the attachment itself.
     */
    private fun shareVideo(attachment: VideoAttachment) {
        val context = getParent().context
        val builder = Sharing.from(context)
        builder.setAttachment(Attachments.attachmentOf(attachment.getVideo()))
        builder.setActions(Actions.actionsFor(attachment.getVideo()))
        builder.setRef(getRef())
        builder.show()
    }

    /**
     * The promo post is passed as a whole rather than the post it wraps.
     */
    private fun sharePromo(post: PromoPost) {
        val context = getParent().context
        val builder = Sharing.from(context)
        builder.setAttachment(Attachments.attachmentOf(post))
        builder.setActions(Actions.actionsFor(post))
        builder.setRef(getRef())
        builder.show()
    }

    /**
     * Shares the article object inside the attachment rather than the attachment itself.
     */
    private fun shareArticle(attachment: ArticleAttachment) {
        val article = attachment.getArticle()
        val context = getParent().context
        val builder = Sharing.from(context)
        builder.setAttachment(Attachments.attachmentOf(article))
        builder.setActions(Actions.actionsFor(article))
        builder.setRef(getRef())
        builder.show()
    }

    /**
     * Only the first video is shared. Nothing happens when the list is null or empty, or when its
     * first item is not a VideoAttachment.
     */
    private fun shareVideos(videos: Videos) {
        val videoAttachments = videos.getVideoItems()
        if (videoAttachments != null) {
            val video = videoAttachments.firstOrNull()
            if (video is VideoAttachment) {
                shareVideo(video)
            }
        }
    }

    /**
     * Only the first photo is shared, and only when it is a PhotoAttachment; otherwise the tap
     * does nothing.
     */
    private fun sharePhotoAttachment(photos: Photos) {
        val photoAttachments = photos.getPhotoItems()
        if (photoAttachments != null) {
            val photo = photoAttachments.firstOrNull()
            if (photo is PhotoAttachment) {
                val photoView = photo.photo
                val context = getParent().context
                val builder = Sharing.from(context)
                builder.setAttachment(Attachments.attachmentOf(photoView))
                builder.setActions(Actions.actionsFor(photoView))
                builder.setRef(getRef())
                builder.show()
            }
        }
    }

    /**
     * The animation starts before the request and targets the opposite of the current state.
     * PostsController then receives !liked, e.g. an unliked post is sent true.
     */
    private fun toggleLike(likable: Likable) {
        LikeAnimator.animate(likesLayout, likesIcon, !likable.liked, true)
        val liked = likable.liked
        val context = getParent().context
        PostsController.setLikedWithCallback(likable, !liked, context, getRef())
    }

    /**
     * Opens the comments screen for this video through the bridge, tagged with the holder's
     * referrer.
     */
    private fun openVideo(video: VideoFile) {
        val builder = PostsBridgeProvider.commentsBuilder(video)
        builder.withRef(getRef())
        builder.open(getParent().context)
    }

    /**
     * External posts open by an "owner_post" id, e.g. owner -5 and post 12 give "-5_12", together
     * with their source id.
     */
    private fun openEntry(newsEntry: NewsEntry) {
        if (newsEntry is Post && newsEntry.isExternal()) {
            val context = getParent().context
            val postId = newsEntry.getOwnerId().toString() + "_" + newsEntry.getPostId()
            val sourceId = newsEntry.getOwnerId().toString()
            openPost(context, postId, sourceId, null)
            return
        } else if (newsEntry is Post && newsEntry.isMarket()) {
            val good = (newsEntry.getAttachments().getOrNull(0) as? MarketAttachment)?.good
            if (newsEntry.getAttachments().size != 1 || good == null) {
                L.logError("Can't open comment for post-market because it does not satisfy the contract: $newsEntry")
            } else {
                val builder = GoodFragment.Builder(MarketAttachment.getSource(), good)
                builder.setOpenComments(true)
                builder.open(getParent().context)
                return
            }
        }
        // The click listener may be null, in which case the tap is ignored.
        getClickListener()?.onEntryClick(newsEntry)
    }

    /**
     * Photos entries go straight to the entry-click listener without any type-specific handling.
     */
    private fun notifyPhotosClicked(photos: Photos) {
        getClickListener()?.onEntryClick(photos)
    }
}
