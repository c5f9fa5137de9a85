package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.ImEngineCmd
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser

/** Puts [sticker] (a newer state of the sticker) in the message that shows it; [changerTag] names the screen that asked. */
class UpdateStickerCmd(private val msg: Msg, private val sticker: Sticker, val changerTag: Any?) : ImEngineCmd<Unit>() {
    override fun onExecute(engine: ImEngine) {
        (engine.msgs.get(msg.localId) as? MsgFromUser)?.attachList?.filterIsInstance<AttachSticker>()
            ?.filter { it.sticker.id == sticker.id }?.forEach { it.sticker = sticker }
    }
}
