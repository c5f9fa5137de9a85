/*
 * Builds, shows and handles a bottom-sheet menu of actions for a single video. show() stores the
 * video, referrer, album id, target id, callback and album flag in the singleton's fields, fills
 * an adapter from buildMenuActions and opens the sheet. onAction later reads the stored video,
 * routes the action id to a bridge call or a local confirmation dialog, and then clears the video.
 * Because all state lives in one object, each show call overwrites the previous sheet's data, and
 * onAction and remove depend on whatever show stored last.
 */
package com.vk.libvideo.bottomsheet

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.app.AlertDialog
import com.vk.bridges.AudioBridge
import com.vk.bridges.AuthBridge
import com.vk.bridges.SharingBridge
import com.vk.bridges.VideoBridge
import com.vk.core.dialogs.adapter.ModalAdapter
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.dialogs.bottomsheet.MenuBottomSheetAction
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Dismissable
import com.vk.core.util.ToastUtils
import com.vk.core.util.toActivity
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.VideoFile
import com.vk.libvideo.ActionIds
import com.vk.libvideo.DrawableRes as Drawables
import com.vk.libvideo.LayoutIds
import com.vk.im.ui.ImUiResources as Strings
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker
import com.vk.navigation.ModalDialogCallback
import com.vk.stat.scheme.SchemeStat

object VideoBottomSheet {
    /**
     * Each action gets a distinct last constructor argument from 0 to 12, and declaration order
     * does not follow those numbers.
     */
    object MenuActions {
        val addToAdded = MenuBottomSheetAction(
            ActionIds.add,
            Drawables.ic_add_outline_28,
            Strings.video_add_to_added,
            3
        )

        val edit = MenuBottomSheetAction(
            ActionIds.edit,
            Drawables.ic_write_outline_28,
            Strings.video_edit,
            6
        )
        val report = MenuBottomSheetAction(
            ActionIds.video_report,
            Drawables.ic_report_outline_28,
            Strings.report_content,
            9
        )

        val goToArtist = MenuBottomSheetAction(
            ActionIds.video_go_to_artist,
            Drawables.ic_artist_outline_28,
            Strings.video_artist_action_to_artist,
            2
        )

        /**
         * addFave and removeFave share ActionIds.fave, so onAction handles both with the same
         * toggle call; buildMenuActions picks one of them from video.isFavorite.
         */
        val addFave = MenuBottomSheetAction(
            ActionIds.fave,
            Drawables.ic_favorite_outline_28,
            Strings.video_fave_add,
            0
        )
        val removeFave = MenuBottomSheetAction(
            ActionIds.fave,
            Drawables.ic_unfavorite_outline_28,
            Strings.video_fave_del,
            1
        )
        val addToAlbum = MenuBottomSheetAction(
            ActionIds.video_album_add,
            Drawables.list_add_outline_28,
            Strings.video_add_to_album,
            4
        )
        val copyLinkAction = MenuBottomSheetAction(
            ActionIds.video_copy_link,
            Drawables.ic_copy_outline_28,
            Strings.copy_link,
            7
        )
        val share = MenuBottomSheetAction(
            ActionIds.share,
            Drawables.ic_share_outline_28,
            Strings.video_share,
            8
        )

        val removeFromAlbum = MenuBottomSheetAction(
            ActionIds.remove_from_album,
            Drawables.ic_delete_outline_28,
            Strings.video_remove_from_album,
            10
        )
        val removeFromAdded = MenuBottomSheetAction(
            ActionIds.remove,
            Drawables.ic_delete_outline_28,
            Strings.video_remove_from_added,
            11
        )
        val removeFromCommunity = MenuBottomSheetAction(
            ActionIds.remove_from_community,
            Drawables.ic_delete_outline_28,
            Strings.video_remove_from_community,
            12
        )
        val attachLink = MenuBottomSheetAction(
            ActionIds.attach_link,
            Drawables.ic_attach_outline_28,
            Strings.video_action_attach,
            5
        )
    }

    /**
     * These fields hold the arguments of the most recent show call and are read later by onAction,
     * remove and buildMenuActions.
     */
    private var bottomSheet: ModalBottomSheet? = null
    private var targetId: Long? = null
    private var referrer: String? = null
    private var currentVideo: VideoFile? = null
    private var albumRemoveAction: (() -> Unit)? = null
    private var callback: ModalDialogCallback? = null
    /**
     * Used as the target album only when the video is editable; otherwise onAction uses the
     * current user id.
     */
    private var albumId: Int = 0
    private var inAlbum: Boolean = false

    private fun createAdapter(context: Context, dark: Boolean): ModalAdapter<MenuBottomSheetAction> {
        // With dark set, the passed context is wrapped; otherwise inflation uses the app-wide
        // themed context and ignores the passed one.
        val themedContext = if (dark) DarkThemeHelper.wrap(context) else VKThemeHelper.themedContext

        val builder = ModalAdapter.Builder<MenuBottomSheetAction>()
        builder.setLayout(LayoutIds.actions_popup_item, LayoutInflater.from(themedContext))
        builder.setBinder(ModalAdapterBinder())
        builder.setClickListener(ModalAdapterClick(context))

        return builder.build()
    }

    /**
     * Does nothing when no video is stored, for example when show was never called or an earlier
     * action already cleared it.
     */
    internal fun onAction(context: Context, action: MenuBottomSheetAction) {
        currentVideo?.also { video ->
            when (action.id) {
                ActionIds.attach_link -> {
                    // AttachLinkAction is invoked as a function, either directly or after the user
                    // confirms.
                    val listener = AttachLinkAction(video, action, context)
                    // An existing action link is only replaced after confirmation
                    if (video.actionLink != null) {
                        showLinkConfirmation(context, listener)
                    } else {
                        listener()
                    }
                }
                ActionIds.fave -> {
                    // The fave, album-add and report actions run only when the context resolves to
                    // an Activity; otherwise they are skipped without notice.
                    context.toActivity()?.also {
                        VideoBridge.get().toggleFave(it, video, referrer)
                    }
                }
                ActionIds.video_album_add -> {
                    context.toActivity()?.also {
                        // If canEdit is true, the album id passed to show is used; if it is false,
                        // the current user's id is used, whatever albumId was.
                        val album = if (video.canEdit) albumId else AuthBridge.get().currentUserId()
                        VideoBridge.get().addToAlbum(it, video, album, callback)
                    }
                }
                ActionIds.add -> {
                    VideoBridge.get().addVideo(context, video, referrer)
                }
                ActionIds.edit -> {
                    VideoBridge.get().edit(context, video, targetId)
                }
                ActionIds.remove -> {
                    remove(context, video, false)
                }
                ActionIds.remove_from_album -> {
                    // Removing from an album also passes fromCommunity as true and adds the album
                    // callback stored by show; the dialog text still depends on inAlbum first.
                    remove(context, video, true, onDeleteAction = albumRemoveAction)
                }
                ActionIds.remove_from_community -> {
                    remove(context, video, true)
                }
                ActionIds.video_copy_link -> {
                    copyLink(context, video)
                }
                ActionIds.share -> {
                    SharingBridge.get().share(context, video)
                }
                ActionIds.video_report -> {
                    context.toActivity()?.also {
                        VideoBridge.get().report(it, video, referrer, targetId)
                    }
                }
                ActionIds.video_go_to_artist -> {
                    AudioBridge.get().openArtist(context, video)
                }
            }
        }

        // Clearing here means a second action from the same sheet is ignored until show stores a
        // video again.
        currentVideo = null
    }

    /**
     * The positive button runs onConfirm through LinkConfirmClick, and the negative button only
     * closes the dialog.
     */
    private fun showLinkConfirmation(context: Context, onConfirm: () -> Unit) {
        val builder = VkAlertDialog.Builder(context)
        builder.setTitle(Strings.relace_action_link_confimation_dialog_title)
        builder.setMessage(Strings.relace_action_link_confimation_dialog_message)
        builder.setPositiveButton(
            Strings.relace_action_link_confimation_dialog_confirm,
            LinkConfirmClick(onConfirm)
        )
        builder.setNegativeButton(Strings.cancel, null)
        builder.setCancelListener(LinkDialogCancelListener)
        // The dismiss listener is attached to the dialog returned by show(), not set on the
        // builder.
        builder.show().setOnDismissListener(LinkDialogDismissListener)
    }

    /**
     * Returns the sheet as a Dismissable and also keeps it in bottomSheet.
     */
    fun show(
        activity: Activity,
        video: VideoFile,
        referrer: String,
        targetId: Long? = null,
        albumId: Int,
        callback: ModalDialogCallback? = null,
        dark: Boolean = false,
        onRemoveFromAlbum: (() -> Unit)? = null,
        inAlbum: Boolean = false
    ): Dismissable {
        currentVideo = video
        this.referrer = referrer
        this.albumId = albumId
        albumRemoveAction = onRemoveFromAlbum
        this.targetId = targetId
        this.callback = callback
        this.inAlbum = inAlbum
        // The fields must be set before this step, because buildMenuActions reads inAlbum from the
        // object.
        val adapter = createAdapter(activity, dark)
        adapter.setItems(buildMenuActions(video))

        val builder = ModalBottomSheet.Builder(activity)
        builder.setOnShowListener(SheetShowListener(callback))
        builder.setOnDismissListener(SheetDismissListener(callback))
        builder.setAdapter(adapter, true)
        builder.configure(DialogConfigurator(dark))
        builder.setEventScreen(SchemeStat.EventScreen.VIDEO_ACTIONS_DIALOG)
        // The sheet is shown under the tag "video_options", and the creation event is tracked only
        // after that.
        val sheet = builder.show("video_options")

        val event = Event.newBuilder()
        event.setName("VIDEO.DIALOG_CREATED")
        event.enable()
        VkTracker.track(event.build())

        bottomSheet = sheet
        return sheet
    }

    /**
     * The callback default is read from the object when the call is made, so it is the one stored
     * by the last show call.
     */
    fun remove(
        context: Context, video: VideoFile,
        fromCommunity: Boolean,
        callback: ModalDialogCallback? = this.callback,
        onDeleteAction: (() -> Unit)? = null
    ): AlertDialog {

        val onConfirm = RemoveConfirmClick(
            onDeleteAction,
            fromCommunity,
            context,
            video,
            RemoveCallback
        )

        // inAlbum is checked before fromCommunity. For example, with inAlbum true and
        // fromCommunity false, the album wording is chosen.
        val messageId = when {
            inAlbum -> Strings.delete_video_confirm_album
            fromCommunity -> Strings.video_confirm_remove_from_community
            else -> Strings.video_confirm_remove
        }

        val builder = VkAlertDialog.Builder(context)
        builder.setTitle(Strings.video_alert_title)
        builder.setMessage(messageId)
        builder.setPositiveButton(Strings.delete, onConfirm)
        builder.setNegativeButton(Strings.cancel, null)
        builder.setCancelListener(DeleteCancelListener(callback))
        return builder
            .setOnDismissListener(DeleteDismissListener(callback))
            .show()
    }

    /**
     * Collects only the actions that apply to this video and the current user, then returns them
     * in ActionOrder order rather than in the order they were added. The result also depends on
     * inAlbum from the last show call.
     */
    fun buildMenuActions(video: VideoFile): List<MenuBottomSheetAction> {
        val isOwner = AuthBridge.get().isCurrentUser(video.ownerId)
        val actions = mutableListOf<MenuBottomSheetAction>()
        // A video is accessible when it is not blocked and either has no restriction or its
        // restriction allows playback.
        val accessible = !video.blocked &&
                (video.restriction?.canPlay() ?: true)

        val isMusicVideo = video is MusicVideoFile
        if (isMusicVideo) {
            actions += MenuActions.goToArtist
        }

        // Fave toggling is offered only for another user's video that has not been added and is
        // accessible.
        if (!isOwner && !video.added && accessible) {
            actions += if (video.isFavorite) {
                MenuActions.removeFave
            } else {
                MenuActions.addFave
            }
        }

        // Unlike isOwner, ownVideo is false once the video is added, even when the current user
        // owns it.
        val ownVideo = !video.added && AuthBridge.get().isCurrentUser(video.ownerId)

        // In this branch, an added video in an album gets removeFromAlbum, another added video
        // gets removeFromAdded, and a video not yet added gets addToAdded. addToAlbum is always
        // appended here, and edit is appended when the video is editable.
        if (video.canAdd && accessible && !ownVideo) {
            if (video.added && inAlbum) {
                actions.add(MenuActions.removeFromAlbum)
            } else if (!ownVideo) {
                if (video.added) actions.add(MenuActions.removeFromAdded)
                else {
                    if (!ownVideo) {
                        actions.add(MenuActions.addToAdded)
                    }
                }
            }
            actions += MenuActions.addToAlbum
            if (video.canEdit) {
                actions += MenuActions.edit
            }
        } else if (video.added && inAlbum) {
            actions.add(MenuActions.removeFromAlbum)
        } else if (video.added) {
            actions.add(MenuActions.removeFromAdded)
        }

        if (video.canAttachLink) {
            actions += MenuActions.attachLink
        }

        // Copying the link requires a nonzero video id and no access key, besides accessibility
        // and not being the user's own unadded video.
        if (video.videoId != 0 && video.accessKey.isEmpty() && accessible && !ownVideo) {
            actions += MenuActions.copyLinkAction
        }

        if (video.canShare && accessible && !ownVideo) {
            actions += MenuActions.share
        }

        // Reporting is left out for music videos and for videos the current user owns.
        if (!isOwner && !isMusicVideo && !ownVideo) {
            actions += MenuActions.report
        }

        // Offered for any editable video that the current user does not own, whatever its added or
        // album state.
        if (video.canEdit && !isOwner) {
            actions.add(MenuActions.removeFromCommunity)
        }

        return actions.sortedWith(ActionOrder())
    }


    fun copyLink(context: Context, video: VideoFile) {
        // The link joins the owner id and the video id with an underscore, so a negative owner id
        // keeps its minus sign in the link.
        val videoLink = "https://vk.com/video${video.ownerId}_${video.videoId}"

        val clipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The link text serves as both the clip label and its content, and a toast confirms the
        // copy.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(videoLink, videoLink))
        ToastUtils.show(Strings.link_copied)
    }
}
