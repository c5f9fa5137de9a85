/* Part of the messenger engine stand-in (see ImEngine): what a message's view tells the engine. */
package com.vk.im.engine.commands.etc

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.core.extensions.values
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.ImEngineCmd
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser

/** Stops the upload of [attach]: the stand-in sends nothing, so the attachment leaves the unsent message that holds it. */
class AttachCancelUploadCmd(private val attach: Attach) : ImEngineCmd<Unit>() {
    override fun onExecute(engine: ImEngine) {
        engine.msgs.values().filterIsInstance<MsgFromUser>()
            .filter { it.vkId == 0 && attach in it.attachList }
            .forEach { it.attachList = it.attachList - attach }
    }
}

/** The screen shows [msgs]: each dialog is read up to the newest incoming message shown, on the server and in memory. */
class NotifyContentVisibleViaBgCmd(private val msgs: Collection<Msg>) : ImEngineCmd<Unit>() {
    override fun onExecute(engine: ImEngine) {
        msgs.filter { it.isIncoming }.groupBy { it.dialogId }.forEach { (dialogId, shown) ->
            val dialog = engine.dialogs[dialogId] ?: return@forEach
            val upTo = shown.maxOf { it.vkId }
            val unreadAfter = engine.msgs.values().count { it.dialogId == dialogId && it.isIncoming && it.vkId > upTo }
            if (dialog.countUnread <= unreadAfter) return@forEach
            val call = MethodCall.Builder().method("messages.markAsRead").param("peer_id", dialogId).param("start_message_id", upTo).build()
            engine.manager.execute(call, VKApiResponseParser { })
            dialog.countUnread = unreadAfter
            dialog.unreadMentions.removeAll { it <= upTo }
        }
    }
}
