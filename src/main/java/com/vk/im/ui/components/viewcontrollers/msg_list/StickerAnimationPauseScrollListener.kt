package com.vk.im.ui.components.viewcontrollers.msg_list

import androidx.recyclerview.widget.RecyclerView

/** Stickers stand still while the list is flung, and play again once it settles. */
class StickerAnimationPauseScrollListener(private val vc: MsgListVc) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        vc.setStickerPaused(newState == RecyclerView.SCROLL_STATE_SETTLING)
    }
}
