/*
 * Four calls with no default bodies, so any screen that implements this must handle each one, and
 * none of them returns anything to the component.
 */
package com.vk.im.ui.components.msg_list

import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource

/** What the message list component tells the chat screen. */
interface MsgListComponentCallback {
    fun onImageClick(imageList: ImageList, msg: Msg, imageIndex: Int)
    fun onMsgSendSource(source: MsgSendSource.Source)
    fun onMsgEdit(msg: MsgFromUser)
    fun onTextClick(text: String, linkType: Int)
}
