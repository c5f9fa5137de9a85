/*
 * Checks how MsgAttachBuilder turns a message's attaches into adapter entries, comparing only the
 * resulting viewType sequence. `types` runs the builder into a fresh list with an empty
 * MsgFromUser, null as the fourth argument, a nesting level, and an ImExperiments flag that
 * controls transcripts. The expected lists show that the builder groups attaches: images and
 * videos merge into one entry, repeated deleted attaches become one, and a voice message or wall
 * post expands into several rows.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.ImExperiments
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachDeleted
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachEvent
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachMap
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.attaches.Video
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.messages.MsgFromUser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MsgAttachBuilderTest {

    /**
     * A one-image preview list shared by the image, link and gif cases. Whether a link or gif has
     * it decides its entry type: 92 or 73 against 72 for links, and 95 against 70 for gifs.
     */
    private val preview = ImageList(listOf(Image(10, 10, "https://example.invalid/p.jpg")))

    /**
     * level defaults to 0 and transcripts to off. Both change only the link and voice-message
     * cases below.
     */
    private fun types(attaches: List<Attach>, level: Int = 0, transcripts: Boolean = false): List<Int> {
        val to = mutableListOf<AdapterEntry>()
        MsgAttachBuilder(ImExperiments(transcripts)).addEntries(to, attaches, MsgFromUser(), null, level)
        return to.map { it.viewType }
    }

    @Test
    fun attachesBecomeEntriesInDisplayOrder() {
        val photo = AttachImage(1, preview)
        // Four attaches of different kinds give four entries. The expected sequence is the
        // builder's display order, not the input's order of kinds.
        assertEquals(listOf(57, 52, 69, 55), types(listOf(AttachAudio(1), AttachDoc("a.pdf", "pdf"), photo, AttachSticker())))
        // Two images and a video fold into a single type 54 entry. The holder test binds the same
        // type with a picture list.
        assertEquals(listOf(54), types(listOf(photo, AttachImage(2), AttachVideo())))
        assertEquals(listOf(53), types(listOf(AttachVideo())))
        assertEquals(listOf(94), types(listOf(AttachVideo(Video(isLive = true)))))
        // links: with a preview large or compact, without one (or nested deep) plain
        assertEquals(listOf(92, 73, 72), types(listOf(AttachLink("u", image = preview), AttachLink("u", isCompact = true, image = preview), AttachLink("u"))))
        // At level 3, a link that has a preview falls back to the plain 72 it would get with none.
        assertEquals(listOf(72), types(listOf(AttachLink("u", image = preview)), level = 3))
        // a voice message gets its transcript and time only with the experiment on
        assertEquals(listOf(76), types(listOf(AttachAudioMsg(1, isTranscriptAvailable = true))))
        // With the transcript flag on, the same voice message adds 102 and then 50 after its 76.
        assertEquals(listOf(76, 102, 50), types(listOf(AttachAudioMsg(1, isTranscriptAvailable = true)), transcripts = true))
        // Two deleted attaches produce one 93 entry, not one each.
        assertEquals(listOf(93), types(listOf(AttachDeleted(), AttachDeleted())))
    }

    @Test
    fun gifsPlayByThemselvesOnlyWhenTheGifItselfCan() {
        val gif = AttachDoc("a.gif", "gif", previewImage = preview)
        // A previewed gif alone gives 95. Placed after a pdf it still comes first, with 69
        // following. A gif without a preview gives 70, and a mix of the two gifs gives one 71.
        assertEquals(listOf(95), types(listOf(gif)))
        assertEquals(listOf(95, 69), types(listOf(AttachDoc("b.pdf", "pdf"), gif)))
        assertEquals(listOf(70), types(listOf(AttachDoc("c.gif", "gif"))))
        assertEquals(listOf(71), types(listOf(gif, AttachDoc("c.gif", "gif"))))
    }

    @Test
    fun aRegularAndALiveVideoShowOnceInABox() {
        // Even a single live video, which alone would be 94, joins a regular video in one 54 box.
        assertEquals(listOf(54), types(listOf(AttachVideo(), AttachVideo(Video(isLive = true)))))
    }

    @Test
    fun aWallPostShowsItsPartsAndKeepsFourKindsOfAttaches() {
        // Five attaches of five kinds go in. Only four attach entries appear between the text and
        // the "more" row, so one kind is left out.
        val wall = AttachWall("Post text", listOf(AttachImage(1, preview), AttachMap(), AttachPoll(), AttachAudio(), AttachEvent()))
        val entries = types(listOf(wall))
        // header, owner, text, the four kinds with the highest priority, "more", button, time
        assertEquals(listOf(62, 63, 64, 52, 56, 55, 67, 65, 66, 50), entries)
    }
}
