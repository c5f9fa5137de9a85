/* Part of the messenger engine stand-in (see ImEngine): deletes messages on the server, then from the engine's memory (and from their dialogs' unread counts and mentions). */
package com.vk.im.engine.commands.messages

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.core.extensions.values
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.ImEngineCmd
import com.vk.im.engine.utils.collection.IntArrayList
import org.json.JSONObject

/**
 * Deletes the messages with [localIds] (for everyone in the dialog when [forAll]; marked as spam when [spam]);
 * gives the local ids that went.
 */
class MsgDeleteCmd(private val localIds: IntArrayList, private val forAll: Boolean, private val spam: Boolean = false) : ImEngineCmd<List<Int>>() {

    override fun onExecute(engine: ImEngine): List<Int> {
        val msgs = localIds.mapNotNull { engine.msgs.get(it) }
        if (msgs.isEmpty()) return emptyList()
        val call = MethodCall.Builder()
                .method("messages.delete")
                .param("message_ids", msgs.joinToString(",") { it.vkId.toString() })
                .param("delete_for_all", if (forAll) 1 else 0)
                .param("spam", if (spam) 1 else 0)
                .build()
        val deleted = engine.manager.execute(call, VKApiResponseParser { body ->
            val response = JSONObject(body).getJSONObject("response")
            msgs.filter { response.optInt(it.vkId.toString()) == 1 }
        })
        deleted.groupBy { it.dialogId }.forEach { (id, gone) ->
            val dialog = engine.dialogs[id]
            // the dialog's unread messages are its newest incoming ones
            val unread = engine.msgs.values().filter { it.dialogId == id && it.isIncoming }.sortedByDescending { it.vkId }.take(dialog?.countUnread ?: 0)
            gone.forEach { engine.msgs.remove(it.localId) }
            dialog ?: return@forEach
            dialog.countUnread -= gone.count { it in unread }
            dialog.unreadMentions.removeAll(gone.map { it.localId })
            dialog.lastMsgLocalId = engine.msgs.values().filter { it.dialogId == id }.maxOfOrNull { it.localId } ?: 0
        }
        engine.notifyChanged(this)
        return deleted.map { it.localId }
    }
}
