/*
 * Holds an audio track part; it overrides nothing, so it shows what MsgPartHolderBase shows for an
 * AttachAudio, and newInstance builds a fresh one.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.l0

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase

/** A track: its artist and title. */
class MsgPartAudioHolder : MsgPartHolderBase<AttachAudio>() {
    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = MsgPartAudioHolder() }
}
