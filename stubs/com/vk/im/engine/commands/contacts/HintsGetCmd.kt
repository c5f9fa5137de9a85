/* Part of the messenger engine stand-in (see ImEngine): the hint profiles, the users of the latest one-to-one dialogs. */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.ImEngineCmd
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog

/** Up to [limit] users, latest dialog first; [source] ACTUAL syncs with the server first. */
class HintsGetCmd(private val limit: Int, private val source: Source, private val changerTag: Any?) : ImEngineCmd<List<Profile>>() {

    override fun onExecute(engine: ImEngine): List<Profile> {
        if (source == Source.ACTUAL) engine.sync()
        return engine.dialogs.values.filter { it.id in 1 until Dialog.CHAT_ID_OFFSET }
                .sortedByDescending { it.lastMsgLocalId }
                .mapNotNull { engine.users.get(it.id) }
                .take(limit)
    }
}
