/*
 * Renders a service message about a member being removed from the chat. The text names both the
 * remover and the removed member, each in bold and clickable. bind stores the args, the message
 * and the callback, then builds the text. onProfileChanged rebuilds the text from the stored args
 * when the profile of either party changes. Both span lists are built once in init, and their
 * click handlers read kickMsg and callback at tap time, so they follow whichever message is
 * currently bound.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgServiceSpanFormatter
import com.vk.im.ui.R
import com.vk.im.ui.spans.MemberClickableSpan

class VhMsgChatMemberKick(itemView: View) : VhMsgSys(itemView) {
    companion object {
        fun create(inflater: LayoutInflater, container: ViewGroup): VhMsgChatMemberKick {
            val view = inflater.inflate(R.layout.vkim_msg_list_item_sys_msg, container, false)
            return VhMsgChatMemberKick(view)
        }
    }

    private val nameFormatter = DisplayNameFormatter()
    private val spanFormatter: MsgServiceSpanFormatter
    private var bindArgs: VhBindArgs? = null
    private var kickMsg: MsgChatMemberKick? = null
    private val fromSpans: List<Any>
    private val memberSpans: List<Any>
    private var callback: MsgListAdapterCallback? = null

    init {
        spanFormatter = MsgServiceSpanFormatter(itemView.context)
        with(textView) {
            // Without the link movement method, taps would never reach the clickable spans below.
            movementMethod = LinkMovementMethod.getInstance()
        }
        fromSpans = listOf(
                StyleSpan(Typeface.BOLD),
                object : MemberClickableSpan() {
                    override fun onClick(v: View) {
                        // Reports the sender of the currently bound message, or does nothing if
                        // nothing has been bound yet.
                        kickMsg?.from?.let { from -> callback?.onMemberClick(from) }
                    }

                }
        )
        memberSpans = listOf(
                StyleSpan(Typeface.BOLD),
                object : MemberClickableSpan() {
                    override fun onClick(v: View) {
                        // Reports the removed member of the currently bound message, so tapping
                        // the second name never opens the sender.
                        kickMsg?.member?.let { member -> callback?.onMemberClick(member) }
                    }
                }
        )
    }

    override fun bind(args: VhBindArgs) {
        super.bind(args)
        bindArgs = args
        // The cast throws if any other message type is bound here.
        kickMsg = args.item.msg as MsgChatMemberKick
        callback = args.callback
        updateText(args)
    }

    // Re-renders the text when the profile of the sender or the kicked member changes
    override fun onProfileChanged(profile: Profile) {
        // Before the first bind there is no message to compare against, so profile updates are
        // ignored.
        val msg = kickMsg ?: return
        if (msg.isFrom(profile.type, profile.id)) {
            rebind()
        } else if (msg.member?.isSame(profile.type, profile.id) == true) {
            rebind()
        }
    }

    private fun rebind() {
        // This uses the profiles held by the args from the last bind.
        bindArgs?.let { args -> updateText(args) }
    }

    private fun updateText(args: VhBindArgs) {
        val msg = args.item.msg as MsgChatMemberKick
        val from = msg.from
        var fromName: String
        var fromSex = UserSex.UNKNOWN
        // The sender's name is in the nominative case. For a user, their sex is also read; for a
        // group or any other type, the sex stays UNKNOWN.
        when (from.type) {
            MemberType.USER -> {
                val user = args.profiles.users[from.id]
                fromName = nameFormatter.format(user, UserNameCase.NOM)
                fromSex = user?.sex ?: UserSex.UNKNOWN
            }
            MemberType.GROUP -> {
                val group = args.profiles.groups[from.id]
                fromName = nameFormatter.format(group)
            }
            else -> {
                fromName = nameFormatter.format()
            }
        }
        val member = msg.member
        val memberName: String
        // The removed member is named in the accusative case, and their sex is not read. For
        // example, a member who is a user found in the map gets that user's accusative name. A
        // user missing from the map is passed to the formatter as null.
        when (member.type) {
            MemberType.USER -> {
                val user = args.profiles.users[member.id]
                memberName = nameFormatter.format(user, UserNameCase.ACC)
            }
            MemberType.GROUP -> {
                val group = args.profiles.groups[member.id]
                memberName = nameFormatter.format(group)
            }
            else -> {
                memberName = nameFormatter.format()
            }
        }
        // Only the sender's sex reaches formatMemberKick, which combines both names and their span
        // lists into the final text.
        textView.text = spanFormatter.formatMemberKick(fromName, fromSex, fromSpans, memberName, memberSpans)
    }
}
