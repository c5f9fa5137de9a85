/*
 * Exposes the video UI of the message's part holder so a video autoplayer can find what to play in
 * this list item. Only video parts and document preview parts supply one, taken from their
 * autoPlay. Any other part, or a part whose autoPlay is null, yields null. Instances come from
 * create, which inflates the from-user message layout.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartDocPreviewHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.MsgPartVideoHolder
import com.vk.im.ui.R
import com.vk.im.ui.media.video.VideoAutoPlayer
import com.vk.libvideo.VideoUI

/**
 * A message holder with autoplayable content
 */
class VhAutoplayMsg(
        view: View,
        private val partHolder: MsgPartHolderBase<*>
) : VhMsg(view, partHolder), VideoAutoPlayer.VideoUiProvider {

    /**
     * This is recomputed on every read, so it follows whatever autoPlay the part holder has at
     * that moment instead of a value captured at construction.
     */
    override val videoUi: VideoUI?
        get() = when (partHolder) {
            is MsgPartVideoHolder -> partHolder.autoPlay?.videoUi
            is MsgPartDocPreviewHolder -> partHolder.autoPlay?.videoUi
            else -> null
        }

    companion object {
        /**
         * Creates a VhAutoplayMsg instance
         */
        fun create(inflater: LayoutInflater, container: ViewGroup, partHolder: MsgPartHolderBase<*>): VhAutoplayMsg {
            // Passing false returns the inflated view without adding it to the container, so
            // attaching it is left to the caller.
            val itemView = inflater.inflate(R.layout.vkim_msg_list_item_msg_from_user, container, false)
            return VhAutoplayMsg(itemView, partHolder)
        }
    }

}
