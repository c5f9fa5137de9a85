/*
 * Runs the long-poll history command against an ApiServer loaded with a small account, long-poll
 * and message store. It checks the parsed long-poll server data, new pts, counters, account
 * settings, events, messages with nested forwards, and users. A second case shows that more
 * changes than the events limit yield an empty, not-full result, and a third that the builder
 * rejects out-of-range values.
 */
package com.vk.im.engine.internal.f.e

import apiserver.ApiServer
import com.vk.api.sdk.VKApiManager
import com.vk.core.extensions.values
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.account.PrivacySetting
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.lp.LpEvent
import com.vk.im.engine.models.messages.MsgChatCreate
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgUnsupported
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExecuteImGetLongPollHistoryExtendedApiCmdTest {

    /**
     * Message pts values run 2, 4, 5, 6, 7, while the long-poll pts is 3. Messages 12 to 14 cover
     * a chat creation, a kick and an action type with no matching model.
     */
    private val store = """{
      "account": {"business_notify_enabled": true, "online_privacy_settings": {"category": "friends", "owners": {"allowed": [3], "excluded": [5]}}},
      "longpoll": {"server": "lp.host/im", "key": "k1", "ts": 77, "pts": 3},
      "users": [{"id": 2, "first_name": "Anna", "sex": 1}, {"id": 3, "first_name": "Oleg", "sex": 2}],
      "messages": [
        {"id": 10, "pts": 2, "peer_id": 2, "from_id": 2, "date": 100, "out": 0, "text": "old"},
        {"id": 11, "pts": 4, "peer_id": 2, "from_id": 2, "date": 200, "out": 0, "read_state": 0, "text": "hello",
         "keyboard": {"buttons": [[{"action": {"type": "text", "label": "Yes", "payload": "{\"a\":1}"}}]]},
         "fwd_messages": [{"id": 5, "from_id": -7, "date": 50, "text": "news", "reply_message": {"id": 4, "from_id": 3, "date": 40, "text": "q"}}]},
        {"id": 12, "pts": 5, "peer_id": 2000000001, "from_id": 3, "date": 300, "out": 1, "important": true, "action": {"type": "chat_create", "text": "Trip"}},
        {"id": 13, "pts": 6, "peer_id": 2000000001, "from_id": 3, "date": 400, "out": 1, "action": {"type": "chat_kick_user", "member_id": 2}},
        {"id": 14, "pts": 7, "peer_id": 2000000001, "from_id": 3, "date": 500, "out": 1, "action": {"type": "no_such_action"}}
      ]}"""

    /**
     * Messages limit, device id and language are fixed, so only pts and the events limit vary
     * between tests.
     */
    private fun cmd(pts: Long, eventsLimit: Int = 100) = ExecuteImGetLongPollHistoryExtendedApiCmd.Builder()
            .setPts(pts).setEventsLimit(eventsLimit).setMessagesLimit(50).setDeviceId("dev").setLang("en").build()

    @Test
    fun historySinceThePtsIsParsed() {
        val r = cmd(3).execute(VKApiManager(ApiServer(JSONObject(store))))

        assertEquals("lp.host/im", r.lpLiveServer)
        assertEquals("k1", r.lpLiveKey)
        assertEquals(77L, r.lpLiveTs)
        // The messages with pts above 3 are 11 to 14, and the highest of their pts, 7, becomes the
        // new pts. Message 10, with pts 2, is left out.
        assertEquals(7L, r.lpNewPts)
        // Only dialog 2 has incoming messages, so one unread dialog is counted.
        assertEquals(1, r.counters.unreadDialogs)
        assertTrue(r.businessNotifyEnabled)
        assertEquals(PrivacySetting("friends", listOf(3), listOf(5)), r.onlinePrivacySettings)
        assertTrue(r.isFull)
        // Server time is in milliseconds with no sub-second part.
        assertTrue(r.serverTimeMs > 0 && r.serverTimeMs % 1000 == 0L)
        // Event times are date * 1000, so 200 becomes 200000. Message 12, an outgoing chat_create,
        // gets empty text and flags that differ from those of 11.
        assertEquals(LpEvent.MsgNew(11, 1, 2, 200000, "hello"), r.events[0])
        assertEquals(LpEvent.MsgNew(12, 2 or 8, 2000000001, 300000, ""), r.events[1])
        assertEquals(listOf(11, 12, 13, 14), (0 until r.messages.size()).map { r.messages.keyAt(it) })

        val hello = r.messages.get(11) as MsgFromUser
        assertEquals("hello", hello.text)
        assertEquals(Member(MemberType.USER, 2), hello.from)
        assertEquals(2, hello.dialogId)
        assertEquals(200000L, hello.time)
        assertTrue(hello.isIncoming)
        assertEquals(BotKeyboard(listOf(listOf(BotButton("text", "Yes", "{\"a\":1}")))), hello.botKeyboard)
        // The forward's from_id -7 becomes GROUP member 7, and its reply_message is nested one
        // level deeper.
        assertEquals(Member(MemberType.GROUP, 7), hello.nestedList[0].from)
        assertEquals("q", hello.nestedList[0].nestedList[0].text)

        val create = r.messages.get(12) as MsgChatCreate
        assertEquals("Trip", create.title)
        assertFalse(create.isIncoming)
        assertTrue(create.isImportant)
        // For chat_kick_user the member comes from member_id rather than from_id. An unknown
        // action type gives MsgUnsupported instead of an error.
        assertEquals(Member(MemberType.USER, 2), (r.messages.get(13) as MsgChatMemberKick).member)
        assertTrue(r.messages.get(14) is MsgUnsupported)
        assertEquals(listOf("Anna", "Oleg"), r.users.values().map { it.firstName })
    }

    @Test
    fun gapBeforeTheHistoryGivesNoHistory() {
        // From pts 1 there are five changed messages, more than the events limit of 2. Nothing is
        // returned and isFull is false, though the new pts is still 7.
        val r = cmd(1, eventsLimit = 2).execute(VKApiManager(ApiServer(JSONObject(store))))
        assertFalse(r.isFull)
        assertEquals(0, r.events.size)
        assertEquals(0, r.messages.size())
        assertEquals(0, r.users.size())
        assertEquals(7L, r.lpNewPts)
    }

    @Test
    fun invalidBuilderValuesAreRefused() {
        // Each variant changes one value of a valid builder: pts 0, events limit 0, messages limit
        // -1, or a blank device id. build must throw IllegalArgumentException, and if it doesn't,
        // the AssertionError is not caught and fails the test.
        val valid = { ExecuteImGetLongPollHistoryExtendedApiCmd.Builder().setPts(1).setEventsLimit(1).setMessagesLimit(1).setDeviceId("d") }
        valid().build()
        listOf(valid().setPts(0), valid().setEventsLimit(0), valid().setMessagesLimit(-1), valid().setDeviceId(" ")).forEach {
            try {
                it.build()
                throw AssertionError("accepted")
            } catch (expected: IllegalArgumentException) {
            }
        }
    }
}
