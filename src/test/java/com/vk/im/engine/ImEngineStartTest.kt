package com.vk.im.engine

import com.vk.im.engine.models.messages.MsgChatCreate
import com.vk.im.engine.models.messages.MsgCounters
import com.vk.im.engine.models.messages.MsgFromUser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start fills the engine from the sample API data file (stubs/api-data.json). */
@RunWith(RobolectricTestRunner::class)
class ImEngineStartTest {

    @Test
    fun startFillsDialogsMessagesAndUsers() {
        val engine = ImEngine.instance
        assertEquals(listOf(2, 3, 2000000001, 2000000002), engine.dialogs.keys.sorted())
        assertEquals("Weekend trip", engine.dialogs.getValue(2000000001).title)
        assertEquals(106, engine.dialogs.getValue(2).lastMsgLocalId)
        assertEquals(listOf(1, 1, 3), listOf(2, 3, 2000000001).map { engine.dialogs.getValue(it).countUnread })
        // the chat's unread message that names the signed-in user ([id1|...]) is its unread mention
        assertEquals(listOf(listOf(), listOf(), listOf(99)), listOf(2, 3, 2000000001).map { engine.dialogs.getValue(it).unreadMentions })
        assertEquals(listOf(97, 98, 99, 101, 102, 103, 104, 105, 106, 107), (0 until engine.msgs.size()).map { engine.msgs.keyAt(it) })
        assertEquals("Yes, at eight.", (engine.msgs.get(102) as MsgFromUser).text)
        assertEquals("Weekend trip", (engine.msgs.get(104) as MsgChatCreate).title)
        // Maria is only named by a forwarded message: she comes through users.get.
        assertEquals(listOf("Ivan", "Anna", "Oleg", "Maria", "Mira"), (1..5).map { engine.users.get(it).firstName })
        // a chat whose history lacks its "chat created" message: its title and members from its conversation data
        assertEquals("Book club", engine.dialogs.getValue(2000000002).title)
        assertEquals(listOf(1, 2, 4, 5), engine.dialogs.getValue(2000000002).memberIds)
        assertEquals(MsgCounters(3, 2, 1), engine.counters)
        assertEquals(11L, engine.pts)
    }
}
