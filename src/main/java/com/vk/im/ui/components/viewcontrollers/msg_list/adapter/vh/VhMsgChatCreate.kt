/*
 * Renders a chat-creation service message as one line of styled text that names the creator and
 * the chat title. bind stores the args, the message and the callback, then builds the text.
 * onProfileChanged reuses the stored args to rebuild the text when the creator's profile changes.
 * The spans are built once per holder, and their click handler reads the fields set by the latest
 * bind, so the same spans stay correct after the holder is rebound.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vk.emoji.Emoji
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.messages.MsgChatCreate
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgServiceSpanFormatter
import com.vk.im.ui.R
import com.vk.im.ui.spans.MemberClickableSpan

class VhMsgChatCreate(itemView: View) : VhMsgSys(itemView) {
    companion object {
        fun create(inflater: LayoutInflater, container: ViewGroup): VhMsgChatCreate {
            val view = inflater.inflate(R.layout.vkim_msg_list_item_sys_msg, container, false)
            return VhMsgChatCreate(view)
        }
    }

    private val nameFormatter = DisplayNameFormatter()
    private val spanFormatter: MsgServiceSpanFormatter
    private var emoji: Emoji
    private var bindArgs: VhBindArgs? = null
    private var msg: MsgChatCreate? = null
    private val fromSpans: List<Any>
    private val textSpans: List<Any>
    private var callback: MsgListAdapterCallback? = null

    init {
        spanFormatter = MsgServiceSpanFormatter(itemView.context)
        emoji = Emoji.instance()
        with(textView) {
            // The link movement method is what routes taps to the clickable span; without it,
            // onClick would never run.
            movementMethod = LinkMovementMethod.getInstance()
        }
        // The creator's name is bold and clickable. A tap reads msg and callback at that moment,
        // so it reports the creator of the message currently bound, or does nothing before the
        // first bind.
        fromSpans = listOf(
                StyleSpan(Typeface.BOLD),
                object : MemberClickableSpan() {
                    override fun onClick(v: View) {
                        msg?.from?.let { from -> callback?.onMemberClick(from) }
                    }
                }
        )
        textSpans = listOf(
                StyleSpan(Typeface.BOLD)
        )
    }

    override fun bind(args: VhBindArgs) {
        super.bind(args)
        bindArgs = args
        // The cast throws if a message of any other type is bound to this holder.
        msg = args.item.msg as MsgChatCreate
        callback = args.callback
        updateText(args)
    }

    // Re-renders the text when the sender's profile changes
    override fun onProfileChanged(profile: Profile) {
        // Comparing with true makes a null msg, meaning nothing has been bound yet, count as no
        // match.
        if (msg?.isFrom(profile.type, profile.id) == true) {
            rebind()
        }
    }

    private fun rebind() {
        // This reuses the profiles held by the args from the last bind. It does nothing until bind
        // has run once.
        bindArgs?.let { args -> updateText(args) }
    }

    private fun updateText(args: VhBindArgs) {
        val msg = args.item.msg as MsgChatCreate
        val from = msg.from
        var fromName: String
        var fromSex = UserSex.UNKNOWN
        // A user is named in the nominative case, and their sex is passed along. A group gets its
        // own name and leaves the sex as UNKNOWN. Any other member type gets the formatter's
        // default name. If the user is missing from the map, null is passed to format and the sex
        // stays UNKNOWN.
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
        val title = spanFormatter.formatChatCreate(fromName, fromSex, fromSpans, msg.title, textSpans)
        // Emoji replacement runs on the finished text, so it covers both the creator's name and
        // the chat title.
        textView.text = emoji.replaceEmoji(title)
    }
}
