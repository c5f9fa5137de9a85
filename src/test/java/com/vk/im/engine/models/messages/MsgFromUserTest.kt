/*
 * Builds a MsgFromUser with every field set, including attachments, a forwarded message with its
 * own nested reply, a bot keyboard and a carousel. It checks copying, building from nested and
 * pinned messages, Serializer round trips, button lookup, and the derived listened state and
 * search text.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachMarket
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.conversations.BotButtonClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MsgFromUserTest {

    private val yes = BotButton("text", "Yes", "1")
    private val no = BotButton("text", "No", "0")
    private val link = BotButton("open_link", "Site", "")
    /**
     * The forward goes two levels deep: the group-sent message holds a user message that has text
     * only.
     */
    private val nested = NestedMsg(5, 50L, Member(MemberType.GROUP, 7), "T", "forwarded",
            nestedList = listOf(NestedMsg(4, 40L, Member(MemberType.USER, 3), text = "inner")))

    private fun msg() = MsgFromUser().apply {
        vkId = 11
        localId = 21
        dialogId = 2
        time = 1000L
        from = Member(MemberType.USER, 2)
        isIncoming = true
        isExpired = true
        attachList = mutableListOf(AttachDoc("Plan.pdf", "pdf", 10L, 5L, "u", ImageList(listOf(Image(1, 2, "p")))), AttachMarket("Lamp", false))
        title = "Title"
        text = "Hello"
        caption = "cap"
        nestedList = listOf(nested)
        isListenedServer = false
        isListenedLocal = null
        ref = "r"
        refSource = "src"
        botKeyboard = BotKeyboard(listOf(listOf(yes, no)))
        carouselItems = listOf(CarouselItem("card", BotKeyboard(listOf(listOf(), listOf(link)))))
    }

    @Test
    fun copiesKeepEveryField() {
        val original = msg()
        // The copy is equal to the original, but its nestedList is a different list instance.
        val copy = original.copy()
        assertEquals(original, copy)
        assertNotSame(original.nestedList, copy.nestedList)

        // A message built from a nested one takes its id, sender, text and nested list, with
        // localId 0 and isIncoming false.
        val fromNested = MsgFromUser(nested)
        assertEquals(5, fromNested.vkId)
        assertEquals(0, fromNested.localId)
        assertEquals(Member(MemberType.GROUP, 7), fromNested.from)
        assertEquals("forwarded", fromNested.text)
        assertEquals(nested.nestedList, fromNested.nestedList)
        assertFalse(fromNested.isIncoming)

        // A message built from a pinned one keeps both ids, and its sync state is DONE.
        val fromPinned = MsgFromUser(PinnedMsg(8, 9, 90L, Member(MemberType.USER, 1), text = "pinned"))
        assertEquals(8, fromPinned.vkId)
        assertEquals(9, fromPinned.localId)
        assertEquals("pinned", fromPinned.text)
        assertEquals(MsgSyncState.DONE, fromPinned.syncState)
    }

    @Test
    fun serializationRoundTrip() {
        val original = msg()
        val restored = Serializer.fromByteArray(Serializer.toByteArray(original), MsgFromUser.CREATOR)
        assertEquals(original, restored)
        assertNull(restored.isListenedLocal)
        assertEquals("r", restored.ref)

        // isListenedLocal is a nullable Boolean. Null survives the round trip as null, and once it
        // is set to false, false comes back rather than null. A null carousel list also stays
        // null.
        original.isListenedLocal = false
        original.carouselItems = null
        val again = Serializer.fromByteArray(Serializer.toByteArray(original), MsgFromUser.CREATOR)
        assertEquals(false, again.isListenedLocal)
        assertNull(again.carouselItems)
    }

    @Test
    fun findButtonLooksInKeyboardAndCarousel() {
        val m = msg()
        // Positions are given as row, then column. (0, 1) in the keyboard row [Yes, No] is No, and
        // row 1, column 0 of carousel item 0 is the link.
        assertEquals(no, m.findButton(BotButtonClick.Button(BotKeyboard.Position(0, 1))))
        assertEquals(link, m.findButton(BotButtonClick.CarouselButton(0, BotKeyboard.Position(1, 0))))
        // Row 1 lies past the keyboard's single row, and carousel row 0 is empty, so both give
        // null. Any lookup also gives null once the keyboard is null.
        assertNull(m.findButton(BotButtonClick.Button(BotKeyboard.Position(1, 0))))
        assertNull(m.findButton(BotButtonClick.CarouselButton(0, BotKeyboard.Position(0, 0))))
        m.botKeyboard = null
        assertNull(m.findButton(BotButtonClick.Button(BotKeyboard.Position(0, 0))))
    }

    @Test
    fun listenedStateAndSearchText() {
        val m = msg()
        // isListenedAny is true when either the server flag or the local flag is true. With server
        // false and local null, it is false.
        assertFalse(m.isListenedAny)
        m.isListenedServer = true
        assertTrue(m.isListenedAny)
        m.isListenedServer = false
        m.isListenedLocal = true
        assertTrue(m.isListenedAny)
        // The search text joins the title, the text, the forward's title and text, and the inner
        // reply's text with spaces. Caption and attachments are left out.
        assertEquals("Title Hello T forwarded inner", m.ftsText)
    }
}
