/*
 * Checks the one-line preview text that MsgBodyFormatter builds for a plain message and for
 * service messages. For service messages the actor's name is looked up by member id in the
 * profiles info and worded into the sentence. Invites and kicks are worded differently when the
 * actor and the target are the same member. Every case returns text whose string form is compared
 * exactly.
 */
package com.vk.im.ui

import android.util.SparseArray
import org.robolectric.RuntimeEnvironment
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgPin
import com.vk.im.engine.models.messages.MsgScreenshot
import com.vk.im.engine.models.users.User
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.formatters.MsgBodyFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MsgBodyFormatterTest {

    private val anna = Member(MemberType.USER, 2)
    private val oleg = Member(MemberType.USER, 3)
    /**
     * Only ids 2 and 3 are known, so any other member id has no profile to name.
     */
    private val info = ProfilesSimpleInfo(SparseArray<User>().apply {
        put(2, User(2, "Anna", "Smirnova", UserSex.FEMALE))
        put(3, User(3, "Oleg", "Sidorov", UserSex.MALE))
    })
    private val formatter = MsgBodyFormatter(RuntimeEnvironment.getApplication())

    @Test
    fun previewIsTheTextOrTheServiceMessageWordedByTheActor() {
        assertEquals("Hi there", formatter.formatMessage(MsgFromUser().also { it.text = "Hi there" }, info).toString())
        assertEquals("Anna Smirnova pinned a message", formatter.formatMessage(MsgPin().also { it.from = anna }, info).toString())
        assertEquals("Oleg Sidorov renamed the chat to «Trip»",
            formatter.formatMessage(MsgChatTitleUpdate().also { it.from = oleg; it.title = "Trip" }, info).toString())
        // Member 9 has no profile, so the actor's name is replaced by an ellipsis character
        // instead of failing.
        assertEquals("\u2026 took a screenshot", formatter.formatMessage(MsgScreenshot().also { it.from = Member(MemberType.USER, 9) }, info).toString())
    }

    @Test
    fun inviteOfSelfIsAReturnAndKickOfSelfALeave() {
        fun invite(from: Member, member: Member) = MsgChatMemberInvite().also { it.from = from; it.member = member }
        fun kick(from: Member, member: Member) = MsgChatMemberKick().also { it.from = from; it.member = member }
        assertEquals("Anna Smirnova invited Oleg Sidorov", formatter.formatMessage(invite(anna, oleg), info).toString())
        // The same member as actor and target turns an invite into a return, and below turns a
        // kick into leaving.
        assertEquals("Anna Smirnova returned to the chat", formatter.formatMessage(invite(anna, anna), info).toString())
        assertEquals("Oleg Sidorov removed Anna Smirnova", formatter.formatMessage(kick(oleg, anna), info).toString())
        assertEquals("Oleg Sidorov left the chat", formatter.formatMessage(kick(oleg, oleg), info).toString())
    }
}
