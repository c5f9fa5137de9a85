/* Part of the messenger engine stand-in (see ImEngine): the bar above a dialog, read from the API, hidden, and its callback buttons. */
package com.vk.im.engine.commands.dialogs

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.core.util.Optional
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.ImEngineCmd
import com.vk.im.engine.models.dialogs.ConversationBar
import org.json.JSONObject

/** The bar of [dialogId], empty when it has none. */
class DialogBarGetCmd(private val dialogId: Int) : ImEngineCmd<Optional<ConversationBar>>() {
    override fun onExecute(engine: ImEngine): Optional<ConversationBar> {
        val call = MethodCall.Builder().method("messages.getConversationsById").param("peer_ids", dialogId).build()
        return engine.manager.execute(call, VKApiResponseParser { body ->
            val items = JSONObject(body).getJSONObject("response").getJSONArray("items")
            (0 until items.length()).map { items.getJSONObject(it) }
                .firstOrNull { it.getJSONObject("peer").getInt("id") == dialogId }
                ?.optJSONObject("conversation_bar")?.let { parse(it) }
        }).let { Optional.ofNullable(it) }
    }

    private fun parse(json: JSONObject): ConversationBar {
        val buttons = json.optJSONArray("buttons")
        return ConversationBar(json.optString("icon"), json.optString("text"), (0 until (buttons?.length() ?: 0)).map {
            val button = buttons!!.getJSONObject(it)
            ConversationBar.Button(
                ConversationBar.ButtonType.valueOf(button.getString("type").uppercase()),
                button.optString("text"), button.optString("link"), button.optString("payload"),
                ConversationBar.ButtonLayout.valueOf(button.optString("layout", "primary").uppercase()))
        })
    }
}

/** Hides the bar of [dialogId] for good. */
class DialogBarHideCmd(private val dialogId: Int) : ImEngineCmd<Unit>() {
    override fun onExecute(engine: ImEngine) {
        engine.manager.execute(MethodCall.Builder().method("messages.hideConversationBar").param("peer_id", dialogId).build(), VKApiResponseParser { })
    }
}

/** Sends the [payload] of a bar's callback button of [dialogId]. */
class DialogBarCallbackCmd(private val dialogId: Int, private val payload: String) : ImEngineCmd<Unit>() {
    override fun onExecute(engine: ImEngine) {
        val call = MethodCall.Builder().method("messages.sendMessageEvent").param("peer_id", dialogId).param("payload", payload).build()
        engine.manager.execute(call, VKApiResponseParser { })
    }
}
