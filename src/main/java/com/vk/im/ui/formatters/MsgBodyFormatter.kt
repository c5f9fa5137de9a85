/*
 * Turns a chat message into the text shown for it: a user message gives its own text or an expired
 * placeholder, while service events such as chat creation, title or avatar changes, invites,
 * kicks, pins, link joins and screenshots give a localized template with names filled in.
 * formatMessage picks a formatter by message type. Each formatter chooses a female or male
 * template through detectSex, then replaces placeholders such as %name% with names from
 * getDisplayName. The ProfilesSimpleInfo passed in supplies both the profiles used for names and
 * the user records used for sex, so members missing from it get the male template.
 */
package com.vk.im.ui.formatters

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import com.vk.extensions.applyLinkSpan
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatAvatarRemove
import com.vk.im.engine.models.messages.MsgChatAvatarUpdate
import com.vk.im.engine.models.messages.MsgChatCreate
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberInviteByMr
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgJoinByLink
import com.vk.im.engine.models.messages.MsgPin
import com.vk.im.engine.models.messages.MsgScreenshot
import com.vk.im.engine.models.messages.MsgUnPin
import com.vk.im.engine.models.messages.MsgUnsupported
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.ImUiResources

/**
 * Uses the Context only to load string resources by id.
 */
class MsgBodyFormatter(private val context: Context) {

    /**
     * Every name placed into a template through getDisplayName goes through this, with the member,
     * the profiles and the requested UserNameCase; formatInviteByMr builds its name with
     * formatUserName instead.
     */
    private val displayNameFormatter = DisplayNameFormatter()

    /**
     * Returns a plain String for every type except MsgChatMemberInviteByMr, which yields a
     * spannable builder; highlightColor is read only on that branch.
     */
    fun formatMessage(msg: Msg, info: ProfilesSimpleInfo, highlightColor: Int = Color.BLACK): CharSequence {
        // A when takes the first branch that matches, so the order of the type checks decides
        // which formatter runs for a message that matches more than one.
        when(msg) {
            is MsgUnsupported -> return getUnsupportedText()
            is MsgFromUser -> return getMessageText(msg)
            is MsgChatCreate -> return formatChatCreate(msg, info)
            is MsgChatTitleUpdate -> return formatTitleUpdate(msg, info)
            is MsgChatAvatarUpdate -> return formatAvatarUpdate(msg, info)
            is MsgChatAvatarRemove -> return formatAvatarRemove(msg, info)
            is MsgChatMemberInviteByMr -> return formatInviteByMr(msg, info, highlightColor)
            is MsgChatMemberInvite -> {
                // An invite whose sender is also the invited member means the user came back on
                // their own, so the one-name return template is used instead of the two-name
                // invite template.
                if (msg.from == msg.member) {
                    return formatMemberReturn(msg, info)
                } else {
                    return formatMemberInvite(msg, info)
                }
            }
            is MsgChatMemberKick -> {
                // Likewise, a kick issued by the kicked member is shown as that member leaving.
                if (msg.from == msg.member) {
                    return formatMemberLeave(msg, info)
                } else {
                    return formatMemberKick(msg, info)
                }
            }
            is MsgPin -> return formatPin(msg, info)
            is MsgUnPin -> return formatUnpin(msg, info)
            is MsgJoinByLink -> return formatJoinByLink(msg, info)
            is MsgScreenshot -> return formatScreenshot(msg, info)
        }
        // Reached for any message type not listed above; it shows a single ellipsis character.
        return "\u2026"
    }

    private fun getUnsupportedText(): String {
        return context.getString(ImUiResources.vkim_msg_unsupported)
    }

    private fun getMessageText(msg: MsgFromUser): String {
        // The expiry check comes first, so an expired message never shows its text.
        if (msg.isExpired) {
            return context.getString(ImUiResources.vkim_msg_content_expired)
        }
        return msg.text
    }

    private fun formatPin(msg: MsgPin, info: ProfilesSimpleInfo): String {
        // Текст от лица пользоваться
        val text = when (detectSex(msg.from, info)) {
            // Only FEMALE selects the female template; MALE and UNKNOWN, which includes senders
            // that are not users, get the male one. Every formatter below follows the same rule.
            UserSex.FEMALE -> context.getString(ImUiResources.vkim_msg_pin_female)
            else -> context.getString(ImUiResources.vkim_msg_pin_male)
        }

        // replace with ignoreCase false is case-sensitive and substitutes every occurrence; the
        // sender's name goes in nominative case.
        return text.replace("%name%", getDisplayName(msg.from, info, UserNameCase.NOM), false)
    }

    private fun formatUnpin(msg: MsgUnPin, info: ProfilesSimpleInfo): String {
        // Текст от лица пользоваться
        val text = when (detectSex(msg.from, info)) {
            UserSex.FEMALE -> context.getString(ImUiResources.vkim_unpin_msg_female)
            else -> context.getString(ImUiResources.vkim_msg_unpin_male)
        }

        return text.replace("%name%", getDisplayName(msg.from, info, UserNameCase.NOM), false)
    }

    private fun formatChatCreate(msg: MsgChatCreate, info: ProfilesSimpleInfo): String {
        // Текст от лица создателя
        val text = when (detectSex(msg.from, info)) {
            UserSex.FEMALE -> context.getString(ImUiResources.vkim_msg_chat_create_female)
            else -> context.getString(ImUiResources.vkim_msg_chat_create_male)
        }

        // Both placeholders are filled, and the title goes in exactly as stored in the message.
        return text.replace("%name%", getDisplayName(msg.from, info, UserNameCase.NOM), false)
                .replace("%title%", msg.title, false)
    }

    private fun formatTitleUpdate(msg: MsgChatTitleUpdate, info: ProfilesSimpleInfo): String {
        // Текст от лица обновившего
        val text = when (detectSex(msg.from, info)) {
            UserSex.FEMALE -> context.getString(ImUiResources.vkim_msg_chat_title_update_female)
            else -> context.getString(ImUiResources.vkim_msg_chat_title_update_male)
        }

        return text.replace("%name%", getDisplayName(msg.from, info, UserNameCase.NOM), false)
                .replace("%title%", msg.title, false)
    }

    private fun formatAvatarUpdate(msg: MsgChatAvatarUpdate, info: ProfilesSimpleInfo): String {
        // Текст от лица обновившего
        val text = when (detectSex(msg.from, info)) {
            UserSex.FEMALE -> context.getString(ImUiResources.vkim_msg_chat_avatar_update_female)
            else -> context.getString(ImUiResources.vkim_msg_chat_avatar_update_male)
        }

        return text.replace("%name%", getDisplayName(msg.from, info, UserNameCase.NOM), false)
    }

    private fun formatAvatarRemove(msg: MsgChatAvatarRemove, info: ProfilesSimpleInfo): String {
        // Текст от лица удалившего
        val text = when (detectSex(msg.from, info)) {
            UserSex.FEMALE -> context.getString(ImUiResources.vkim_msg_chat_avatar_remove_female)
            else -> context.getString(ImUiResources.vkim_msg_chat_avatar_remove_male)
        }

        return text.replace("%name%", getDisplayName(msg.from, info, UserNameCase.NOM), false)
    }

    private fun formatMemberInvite(msg: MsgChatMemberInvite, info: ProfilesSimpleInfo): String {
        // Текст от лица инвайтящего
        val text = when (detectSex(msg.from, info)) {
            UserSex.FEMALE -> context.getString(ImUiResources.vkim_msg_invite_female)
            else -> context.getString(ImUiResources.vkim_msg_invite_male)
        }

        // The sender fills %who_name% in nominative case and the invited member fills %whom_name%
        // in accusative case, so the template can use the grammatical object form of the second
        // name.
        return text.replace("%who_name%", getDisplayName(msg.from, info, UserNameCase.NOM), false)
                .replace("%whom_name%", getDisplayName(msg.member, info, UserNameCase.ACC), false)
    }

    private fun formatInviteByMr(mr: MsgChatMemberInviteByMr, info: ProfilesSimpleInfo, linkHighlightColor: Int): CharSequence {
        val text = context.getString(ImUiResources.vkim_msg_invite_by_mr)
        // Only the added member is named, and the name comes from formatUserName (first name and
        // last initial) rather than from the display-name formatter.
        val sb = SpannableStringBuilder(text.replace("%who_name%", formatUserName(mr.member, info, UserNameCase.NOM), false))
        // The builder itself is returned, not its toString(), so any spans applyLinkSpan sets with
        // linkHighlightColor are kept.
        sb.applyLinkSpan(linkHighlightColor)
        return sb
    }

    private fun formatMemberReturn(msg: MsgChatMemberInvite, info: ProfilesSimpleInfo): String {
        // Текст от лица возвращающегося
        val text = when (detectSex(msg.from, info)) {
            UserSex.FEMALE -> context.getString(ImUiResources.vkim_msg_return_female)
            else -> context.getString(ImUiResources.vkim_msg_return_male)
        }

        // Unlike the invite template, this one has no %whom_name%, since the sender and the member
        // are the same person.
        return text.replace("%who_name%", getDisplayName(msg.from, info, UserNameCase.NOM), false)
    }

    private fun formatMemberKick(msg: MsgChatMemberKick, info: ProfilesSimpleInfo): String {
        // Текст от лица кикнувшего
        val text = when (detectSex(msg.from, info)) {
            UserSex.FEMALE -> context.getString(ImUiResources.vkim_msg_kick_female)
            else -> context.getString(ImUiResources.vkim_msg_kick_male)
        }

        // Same naming rule as formatMemberInvite: the kicker is in nominative case and the kicked
        // member is in accusative case.
        return text.replace("%who_name%", getDisplayName(msg.from, info, UserNameCase.NOM), false)
                .replace("%whom_name%", getDisplayName(msg.member, info, UserNameCase.ACC), false)
    }

    private fun formatMemberLeave(msg: MsgChatMemberKick, info: ProfilesSimpleInfo): String {
        // Текст от лица покидающего
        val text = when (detectSex(msg.from, info)) {
            UserSex.FEMALE -> context.getString(ImUiResources.vkim_msg_leave_female)
            else -> context.getString(ImUiResources.vkim_msg_leave_male)
        }

        return text.replace("%who_name%", getDisplayName(msg.from, info, UserNameCase.NOM), false)
    }

    private fun formatJoinByLink(msg: MsgJoinByLink, info: ProfilesSimpleInfo): String {
        // Текст от лица присоединившегося
        val text = when (detectSex(msg.from, info)) {
            UserSex.FEMALE -> context.getString(ImUiResources.vkim_msg_join_link_female)
            else -> context.getString(ImUiResources.vkim_msg_join_link_male)
        }

        return text.replace("%name%", getDisplayName(msg.from, info, UserNameCase.NOM), false)
    }

    private fun formatScreenshot(msg: MsgScreenshot, info: ProfilesSimpleInfo): String {
        // Текст от лица сделавшего скриншот
        val text = when (detectSex(msg.from, info)) {
            UserSex.FEMALE -> context.getString(ImUiResources.vkim_msg_screenshot_female)
            else -> context.getString(ImUiResources.vkim_msg_screenshot_male)
        }

        return text.replace("%name%", getDisplayName(msg.from, info, UserNameCase.NOM), false)
    }

    // Имя и первая буква фамилии, всегда в именительном падеже
    private fun formatUserName(member: Member, info: ProfilesSimpleInfo, unc: UserNameCase): String {
        // A member with no profile in info is shown as three dots.
        val profile = info.getProfile(member) ?: return "..."
        // Both parts are fetched in nominative case whatever unc is passed.
        val firstName = profile.getFirstName(UserNameCase.NOM)
        val lastName = profile.getLastName(UserNameCase.NOM)

        // Example: first name "Anna", last name "Ivanova" gives "Anna I."; an empty last name
        // gives "Anna " with the trailing space kept.
        return firstName.plus(" ").plus(if (lastName.isNotEmpty()) "${lastName[0]}." else "")
    }

    private fun getDisplayName(member: Member, info: ProfilesSimpleInfo, unc: UserNameCase): String {
        return displayNameFormatter.format(member, info, unc)
    }

    private fun detectSex(member: Member, info: ProfilesSimpleInfo): UserSex {
        return when (member.type) {
            // Only USER members are looked up, by id in info.users; any other member type, or a
            // user not in the map, gives UNKNOWN.
            MemberType.USER -> info.users.get(member.id)?.sex ?: UserSex.UNKNOWN
            else -> UserSex.UNKNOWN
        }
    }

}
