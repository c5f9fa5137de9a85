/*
 * Forwards each row event to whatever callback the list holds when the event arrives, and drops
 * the event if there is none. Message taps pass on only the message's local id.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback

/** Hands what the rows tell on to the list's callback. */
class AdapterCallbackImpl(private val vc: MsgListVc) : MsgListAdapterCallback {
    override fun onMemberClick(member: Member) {
        vc.getCallback()?.onMemberClick(member)
    }

    override fun onMsgClick(msg: Msg) {
        vc.getCallback()?.onMsgClickById(msg.localId)
    }

    override fun onMsgLongClick(msg: Msg) {
        vc.getCallback()?.onMsgLongClick(msg)
    }

    override fun onAttachClick(msg: Msg, attach: Attach) {
        // A voice attachment on a WithUserContent message toggles playback. Every other tap goes
        // to onAttachClick, which does not receive the message.
        if (attach is AttachAudioMsg && msg is WithUserContent) vc.getCallback()?.toggleAudioMsg(msg, attach)
        else vc.getCallback()?.onAttachClick(attach)
    }

    override fun onNestedAttachClick(msg: Msg, nestedMsg: NestedMsg, attach: Attach) {
        vc.getCallback()?.onNestedAttachClick(msg, nestedMsg, attach)
    }
}
