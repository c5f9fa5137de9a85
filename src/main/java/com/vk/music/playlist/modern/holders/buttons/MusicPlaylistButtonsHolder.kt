/*
 * Binds a playlist screen's action-button row (edit, listen-all, follow, remove and download) and
 * animates switches between its states. The holder registers with a configuration dispatcher and
 * rebinds its current item when orientation changes. onBind is the single entry point: it derives
 * visibility from ownership, follow state, edit mode and orientation, then either sets every
 * button directly or hands off to scale animations. The shared animation helper re-checks
 * landscape both at start and at end, so a button never stays visible in landscape.
 * setContentPadding stores a rectangle that later binds read for the container's top margin.
 */
package com.vk.music.playlist.modern.holders.buttons

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import com.vk.core.extensions.setMarginTop
import com.vk.core.ui.IdClickListener
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.getDrawableCompat
import com.vk.extensions.findView
import com.vk.extensions.findViewOrNull
import com.vk.extensions.isViewVisible
import com.vk.extensions.linkToViewId
import com.vk.extensions.setAttrColorFilter
import com.vk.extensions.setOnIdClickListener
import com.vk.extensions.setVisible
import com.vk.music.playlist.modern.PlaylistScreenData
import com.vk.music.playlist.modern.listeners.OnConfigChangedDispatcher
import com.vk.music.playlist.modern.listeners.OnConfigChangedListener
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.view.MusicActionButton

/**
 * Every button forwards clicks to the same clickListener, so the listener tells actions apart by
 * view id; compactLayout turns off every landscape-specific rule.
 */
class MusicPlaylistButtonsHolder(
    parent: ViewGroup,
    configDispatcher: OnConfigChangedDispatcher,
    clickListener: IdClickListener<*>,
    compactLayout: Boolean,
    forProfile: Boolean = false
) : MusicViewHolder<PlaylistScreenData>(R.layout.music_playlist_buttons_holder, parent, forProfile), OnConfigChangedListener {
    private val editButton = itemView.findViewById<MusicActionButton>(R.id.edit_btn).apply {
        setOnIdClickListener(clickListener)
    }
    private val listenAllButton = itemView.findViewById<MusicActionButton>(R.id.listen_all_btn).apply {
        setOnIdClickListener(clickListener)
    }
    private val followEditButton = itemView.findViewById<MusicActionButton>(R.id.follow_edit_btn).apply {
        setOnIdClickListener(clickListener)
        linkToViewId(listenAllButton.id)
    }
    private val removeEditButton = itemView.findViewById<ImageView>(R.id.unfollow_edit_btn).apply {
        setOnIdClickListener(clickListener)
        imageTintList = AppCompatResources.getColorStateList(VKThemeHelper.themedContext, R.color.surface_primary)
        linkToViewId(listenAllButton.id)
    }

    /**
     * These icon choices are read once when the holder is built, so a later change to
     * MilkshakeHelper.isEnabled() only reaches holders created after it.
     */
    private val followIconRes = if (MilkshakeHelper.isEnabled()) R.drawable.vk_icon_done_light_custom_24 else R.drawable.vk_icon_check_20
    private val listenIconRes = if (MilkshakeHelper.isEnabled()) R.drawable.vk_icon_play_circle_outline_24 else R.drawable.vk_icon_play_outline_28
    private val alternateIconRes = if (MilkshakeHelper.isEnabled()) R.drawable.vk_icon_save_outline_24 else R.drawable.vk_icon_add_20
    private val defaultIconRes = R.drawable.vk_icon_add_circle_outline_24
    /**
     * The download button starts with the follow icon tinted surface_primary; onBind only changes
     * its content description, never this image.
     */
    private val downloadButton = itemView.findViewById<ImageView>(R.id.download_btn).apply {
        setOnIdClickListener(clickListener)
        val drawable = context.getDrawableCompat(followIconRes)
        setAttrColorFilter(R.color.surface_primary)
        setImageDrawable(drawable)
        linkToViewId(removeEditButton.id)
    }
    private val paddedContainer: View? = itemView.findViewOrNull(R.id.padded_container)
    private val dividerView: View = itemView.findView(R.id.divider_view)
    /**
     * Index 0 of each list is the view whose visibility animateFollowViews checks to decide
     * whether a transition already happened.
     */
    private val actionImageViews = listOf(downloadButton, removeEditButton)
    private val followButtonViews = listOf(followEditButton)
    private val paddingRect = Rect()
    /**
     * Read by animateFollowViews to pick scale endpoints; while false, the two groups always
     * animate in opposite directions.
     */
    private var isEditModeActive = false
    private val compactMode = compactLayout

    init {
        configDispatcher.addListener(this)
    }

    /**
     * Call before binding: onBind reuses paddingRect.top as the container's top margin, so a later
     * call changes only the padding until the next bind.
     */
    fun setContentPadding(left: Int = 0,
                          top: Int = 0,
                          right: Int = 0,
                          bottom: Int = 0) {
        paddingRect.set(left, top, right, bottom)
        paddedContainer?.setPadding(left, top, right, bottom)
    }

    /**
     * A null orientation falls back to the current resources configuration; compact mode always
     * reports false, so compact rows use the portrait rules.
     */
    fun isLandscape(
            orientation: Int?
    ) = (orientation ?: ctx.resources.configuration.orientation) == Configuration.ORIENTATION_LANDSCAPE && !compactMode

    private fun updateEditVisibility(
        animate: Boolean,
        data: PlaylistScreenData
    ) {
        // In animated edit mode the button shrinks 1→0, gets its new icon and text at the
        // midpoint, then grows 0→1, so the swap stays hidden.
        if (animate && data.isEditMode) {
            animateViewScale(
                view = editButton,
                fromScale = 1f,
                toScale = 0f,
                visibleWhenShown = true
            ) {
                updateEditButton(data)
                animateViewScale(
                    view = editButton,
                    fromScale = 0f,
                    toScale = 1f,
                    visibleWhenShown = true
                )
            }
        } else {
            updateEditButton(data)
        }
    }

    private fun updateEditButton(
        data: PlaylistScreenData
    ) {
        // Example: not own, in edit mode, followed gives listenIconRes; own in edit mode gives
        // alternateIconRes; anything outside edit mode gives listenIconRes.
        val icon = when {
            !data.isOwn && data.isEditMode -> {
                if (data.isFollowed) listenIconRes else defaultIconRes
            }
            data.isOwn && data.isEditMode -> alternateIconRes
            else -> listenIconRes
        }
        editButton.setIcon(icon)

        // isFollowed is tested first, so a playlist that is both own and followed in edit mode
        // gets save_as_own_playlist text but alternateIconRes.
        val text = when {
            data.isFollowed && data.isEditMode -> R.string.save_as_own_playlist
            data.isOwn && data.isEditMode -> R.string.save_playlist
            else -> R.string.music_playlist_edit
        }
        editButton.setText(text)
    }

    private fun animateFollowViews(
            followAnimation: Boolean
    ) {
        // With isEditModeActive false: following gives 0→1 for the action images and 1→0 for the
        // follow button; unfollowing reverses both.
        val imagesFromScale = if (followAnimation || isEditModeActive) 0f else 1f
        val imagesToScale = if (followAnimation && !isEditModeActive) 1f else 0f
        // Skip when the views to be shown are already visible
        if (followAnimation && actionImageViews[0].isViewVisible()) {
            return
        }
        if (!followAnimation && followButtonViews[0].isViewVisible()) {
            return
        }
        actionImageViews.forEach { view ->
            animateViewScale(view, imagesFromScale, imagesToScale, followAnimation)
        }
        followButtonViews.forEach { view ->
            animateViewScale(view, imagesToScale, imagesFromScale, !followAnimation)
        }
    }

    private fun animateViewScale(
            view: View,
            fromScale: Float,
            toScale: Float,
            visibleWhenShown: Boolean,
            onEnd: (() -> Unit)? = null
    ) {
        // The start scale is set before animating so the animation always begins from a known
        // size, whatever an earlier animation left behind.
        view.scaleX = fromScale
        view.scaleY = fromScale
        // The view is made visible, except in landscape, during the animation so a view that is
        // growing can be seen; the final visibility is decided in onAnimationEnd.
        view.setVisible(!isLandscape(boundItem?.orientation))
        view.animate()
                .scaleX(toScale)
                .scaleY(toScale)
                .setDuration(120L)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Scale is pinned to the target and visibility is set only after the 120
                        // ms animation ends, so a shrinking view stays visible until it reaches
                        // zero.
                        view.scaleX = toScale
                        view.scaleY = toScale
                        view.setVisible(!isLandscape(boundItem?.orientation) && visibleWhenShown)
                        onEnd?.invoke()
                    }
                })
                .start()
    }

    override fun onBind(item: PlaylistScreenData) {
        val isInLandscape = isLandscape(item.orientation)
        // Every visibility rule below is ANDed with this, so landscape or showButtons=false hides
        // the whole row and the divider.
        val rowShown = !isInLandscape && item.showButtons
        // Configuration-triggered rebinds skip animation and take the direct branch, so rotation
        // never replays transitions.
        val animate = item.animateChanges && !item.isConfigChange
        updateEditVisibility(animate, item)
        followEditButton.setIcon(if (item.isFollowed) listenIconRes else defaultIconRes)
        followEditButton.setText(if (item.isFollowed) R.string.save_as_own_playlist else R.string.music_playlist_edit)
        downloadButton.contentDescription = ctx.getString(if (item.playlist.canDownload()) R.string.music_action_download else R.string.music_playlist_remove_from_downloads)
        removeEditButton.setImageResource(if (item.isFollowed) listenIconRes else alternateIconRes)
        removeEditButton.contentDescription = ctx.getString(if (item.isFollowed) R.string.music_unfollow_playlist else R.string.music_remove_playlist)
        val paddedContainerVisible = rowShown && !item.hidePaddedContainer
        val dividerViewVisible = rowShown && !item.isEditMode
        dividerView.setVisible(dividerViewVisible)
        paddedContainer?.setVisible(paddedContainerVisible)
        // The stored top padding becomes a margin only while the container is shown; a hidden
        // container gets 0 so it leaves no gap.
        paddedContainer?.setMarginTop(if (paddedContainerVisible) paddingRect.top else 0)
        if (animate) {
            // Own playlists, and followed ones outside edit mode, reveal the download and remove
            // images; every other case brings back the follow button.
            animateFollowViews(item.isOwn || (!item.isEditMode && item.isFollowed))
        } else {
            // Example: portrait, showButtons, not in edit mode, followed, not own: listen-all,
            // download and remove show, while edit and follow stay hidden.
            listOf(editButton, listenAllButton, downloadButton, removeEditButton, followEditButton).forEach { it.setVisible(
                when (it) {
                    editButton -> rowShown && item.isEditMode
                    listenAllButton -> rowShown && !item.isEditMode
                    downloadButton -> rowShown && !item.isEditMode && (item.isFollowed || item.isOwn)
                    removeEditButton -> rowShown && (item.isOwn || (item.isFollowed && !item.isEditMode))
                    followEditButton -> rowShown && !(item.isFollowed || item.isOwn)
                    else -> false
                })
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (!compactMode) {
            boundItem?.let {
                // The copy carries the new orientation so isLandscape re-evaluates, and is marked
                // as a configuration change so no animation replays. Position 0 is passed as-is.
                // Compact holders ignore rotation because their layout never changes with it.
                bind(it.copy(isInLandscape = true, orientation = newConfig.orientation, isConfigChange = true), 0)
            }
        }
    }
}
