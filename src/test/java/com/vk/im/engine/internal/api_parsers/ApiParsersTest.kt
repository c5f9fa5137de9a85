/*
 * Feeds raw long-poll arrays and a message JSON to the API parsers and compares the models they
 * produce.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.lp.LpEvent
import com.vk.im.engine.models.messages.MsgFromUser
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiParsersTest {

    @Test
    fun lpEventsByType() {
        // Each array starts with its event type. 2 and 3 both give MsgFlags for message 11 with
        // flags 128 and peer 5, differing only in the last value. 6 and 7 both give Read for peer
        // 5 up to a message id, and any other type, 80 here, becomes Other with the type kept.
        val events = JSONArray("[[2, 11, 128, 5], [3, 11, 1, 5], [6, 5, 11], [7, 5, 10], [80, 3, 0]]")
        assertEquals(listOf(
                LpEvent.MsgFlags(11, 128, 5, true),
                LpEvent.MsgFlags(11, 1, 5, false),
                LpEvent.Read(5, 11, true),
                LpEvent.Read(5, 10, false),
                LpEvent.Other(80)), LpEventParser.parse(events, 0, false, true))
    }

    @Test
    fun carouselTemplateGivesItemsWithTheirButtons() {
        // A carousel template turns each element into a CarouselItem. Element A's single button
        // forms a one-row keyboard, with an empty payload since none is given, and B, which has no
        // buttons, gets null.
        val json = JSONObject("""{"id": 1, "peer_id": 5, "from_id": -3, "date": 1, "text": "",
            "template": {"type": "carousel", "elements": [{"title": "A", "buttons": [{"action": {"type": "callback", "label": "Buy"}}]}, {"title": "B"}]}}""")
        val msg = MsgApiParser.parse(json, ProfilesSimpleInfo()) as MsgFromUser
        assertEquals(listOf(CarouselItem("A", BotKeyboard(listOf(listOf(BotButton("callback", "Buy", ""))))), CarouselItem("B", null)), msg.carouselItems)
    }
}
