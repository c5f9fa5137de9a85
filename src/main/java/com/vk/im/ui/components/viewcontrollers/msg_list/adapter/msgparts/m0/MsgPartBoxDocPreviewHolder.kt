package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.m0

import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.n0.MsgPartBoxHolder
import com.vk.im.ui.views.image_zhukov.ZhukovVhPool

/** Several gifs in a box: their previews. */
class MsgPartBoxDocPreviewHolder(pool: ZhukovVhPool) : MsgPartBoxHolder(pool, { (it as? AttachDoc)?.previewImage })
