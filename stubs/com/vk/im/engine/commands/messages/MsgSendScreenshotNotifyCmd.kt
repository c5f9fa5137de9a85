/* Part of the messenger engine stand-in (see ImEngine): sends the notice that a screenshot of a dialog was taken. */
package com.vk.im.engine.commands.messages

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.ImEngineCmd

/** Sends the service message "took a screenshot" to [dialogId], then syncs it into the engine. */
class MsgSendScreenshotNotifyCmd(val dialogId: Int) : ImEngineCmd<Unit>() {

    override fun onExecute(engine: ImEngine) {
        val call = MethodCall.Builder()
                .method("messages.sendService")
                .param("peer_id", dialogId)
                .param("action_type", "chat_screenshot")
                .param("random_id", (Math.random() * Int.MAX_VALUE).toInt())
                .build()
        engine.manager.execute(call, VKApiResponseParser { })
        engine.sync()
    }
}
