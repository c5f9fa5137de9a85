package com.vk.libvideo.bottomsheet

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import com.vk.bridges.VideoBridge
import com.vk.core.dialogs.adapter.ModalAdapter
import com.vk.core.dialogs.bottomsheet.MenuBottomSheetAction
import com.vk.dto.common.VideoFile
import com.vk.libvideo.VideoFileController
import com.vk.navigation.ModalDialogCallback

/** The dark look of the actions sheet. */
object DarkThemeHelper {
    fun wrap(context: Context): Context = ContextThemeWrapper(context, android.R.style.Theme_Material)
}

/** An action's icon and title in its row. */
class ModalAdapterBinder : ModalAdapter.Binder<MenuBottomSheetAction> {
    override fun bind(view: View, item: MenuBottomSheetAction) {
        (view as TextView).setText(item.title)
        view.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
    }
}

/** A tapped action runs on the video of the sheet. */
class ModalAdapterClick(private val context: Context) : ModalAdapter.ClickListener<MenuBottomSheetAction> {
    override fun onClick(view: View, item: MenuBottomSheetAction, position: Int) = VideoBottomSheet.onAction(context, item)
}

/** Attaching a link: the link is set in the video's editor. */
class AttachLinkAction(private val video: VideoFile, private val action: MenuBottomSheetAction, private val context: Context) : () -> Unit {
    override fun invoke() = VideoBridge.get().edit(context, video, null)
}

class LinkConfirmClick(private val confirmed: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = confirmed()
}

/** A link kept as it is needs nothing more. */
object LinkDialogCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {}
}

object LinkDialogDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {}
}

class SheetShowListener(private val callback: ModalDialogCallback?) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        callback?.onShow()
    }
}

class SheetDismissListener(private val callback: ModalDialogCallback?) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        callback?.onDismiss()
    }
}

class DeleteCancelListener(private val callback: ModalDialogCallback?) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        callback?.onCancel()
    }
}

class DeleteDismissListener(private val callback: ModalDialogCallback?) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        callback?.onDismiss()
    }
}

/** The sheet's window: dark or white under its rows. */
class DialogConfigurator(private val dark: Boolean) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        dialog.window?.setBackgroundDrawable(ColorDrawable(if (dark) 0xFF19191A.toInt() else Color.WHITE))
    }
}

/** A confirmed removal: the caller's own [onDelete], else the video is deleted from its owner's videos. */
class RemoveConfirmClick(
    private val onDelete: (() -> Unit)?,
    private val fromCommunity: Boolean,
    private val context: Context,
    private val video: VideoFile,
    private val callback: VideoFileController.VideoFileListener
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (onDelete != null) {
            onDelete.invoke()
        } else {
            VideoFileController(video, null, null).also { it.setListener(callback) }.removeVideo(context)
        }
    }
}

/** A removal's progress: the video's own fields change, the sheet has nothing to redraw. */
object RemoveCallback : VideoFileController.VideoFileListener {
    override fun onVideoUpdated(video: VideoFile) {}

    override fun dismiss() {}
}

class ActionOrder : Comparator<MenuBottomSheetAction> {
    override fun compare(a: MenuBottomSheetAction, b: MenuBottomSheetAction) = a.order.compareTo(b.order)
}
