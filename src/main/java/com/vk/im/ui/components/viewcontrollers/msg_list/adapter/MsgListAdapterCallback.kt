/*
 * Five calls with no default bodies, so an implementer such as AdapterCallbackImpl must handle
 * each one. Rows pass the whole Msg, and the implementer decides what reaches the host.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg

/** What the rows of the message list tell the list. */
interface MsgListAdapterCallback {
    fun onMemberClick(member: Member)
    fun onMsgClick(msg: Msg)
    fun onMsgLongClick(msg: Msg)
    fun onAttachClick(msg: Msg, attach: Attach)
    fun onNestedAttachClick(msg: Msg, nestedMsg: NestedMsg, attach: Attach)
}
