/*
 * Holders for service-message rows. Each kind is a subclass that adds only a factory, so all of
 * them share the system-message layout and one bind. That bind turns the row's message into a line
 * of text with MsgBodyFormatter and the profiles from the args. findView returns the row's view
 * only for the message with the requested local id.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs
import com.vk.im.ui.formatters.MsgBodyFormatter

/** A row of a service message: one centred line that tells what happened in the chat. */
open class VhMsgSys(itemView: View) : VhBase(itemView) {
    protected val textView: TextView = itemView.findViewById(R.id.vkim_sys_msg_text)

    override fun bind(args: VhBindArgs) {
        super.bind(args)
        // A row without a message returns here and leaves the text as it was.
        val msg = args.entry.msg ?: return
        // Builds a new formatter on each bind; names come from args.profilesInfo.
        textView.text = MsgBodyFormatter(itemView.context).formatMessage(msg, args.profilesInfo)
    }

    /**
     * Returns null when the entry or its message is missing, or when the local id differs.
     */
    override fun findView(msgLocalId: Int): View? = itemView.takeIf { bindArgs.entry?.msg?.localId == msgLocalId }

    companion object {
        /**
         * The same layout that VhLabel inflates, so the text view id lookup above works.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): View = inflater.inflate(R.layout.vkim_msg_list_item_sys_msg, parent, false)
    }
}

/**
 * This class and the subclasses below differ only in class name; each factory inflates the shared
 * layout.
 */
class VhMsgChatAvatarUpdate(itemView: View) : VhMsgSys(itemView) {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = VhMsgChatAvatarUpdate(inflate(inflater, parent)) }
}

class VhMsgChatAvatarRemove(itemView: View) : VhMsgSys(itemView) {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = VhMsgChatAvatarRemove(inflate(inflater, parent)) }
}

class VhMsgChatTitleUpdate(itemView: View) : VhMsgSys(itemView) {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = VhMsgChatTitleUpdate(inflate(inflater, parent)) }
}

class VhMsgChatMemberInvite(itemView: View) : VhMsgSys(itemView) {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = VhMsgChatMemberInvite(inflate(inflater, parent)) }
}

class VhMsgChatMemberReturn(itemView: View) : VhMsgSys(itemView) {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = VhMsgChatMemberReturn(inflate(inflater, parent)) }
}

class VhMsgChatMemberLeave(itemView: View) : VhMsgSys(itemView) {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = VhMsgChatMemberLeave(inflate(inflater, parent)) }
}

class VhMsgPin(itemView: View) : VhMsgSys(itemView) {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = VhMsgPin(inflate(inflater, parent)) }
}

class VhMsgUnPin(itemView: View) : VhMsgSys(itemView) {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = VhMsgUnPin(inflate(inflater, parent)) }
}

class VhMsgJoinByLink(itemView: View) : VhMsgSys(itemView) {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = VhMsgJoinByLink(inflate(inflater, parent)) }
}

class VhMsgScreenshot(itemView: View) : VhMsgSys(itemView) {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = VhMsgScreenshot(inflate(inflater, parent)) }
}
