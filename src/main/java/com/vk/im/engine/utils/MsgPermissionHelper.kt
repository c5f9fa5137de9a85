package com.vk.im.engine.utils

import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg

object MsgPermissionHelper {

    /** A screenshot is told to the user of a one-to-one dialog, once it shows messages. */
    fun canNotifyAboutScreenshot(dialog: Dialog?, msgs: Collection<Msg>?): Boolean =
        dialog != null && dialog.id in 1 until Dialog.CHAT_ID_OFFSET && !msgs.isNullOrEmpty()
}
