package com.vk.im.ui.components.viewcontrollers.msg_list.scroll

import android.view.View

/** Fades the scroll-to-mention button in and out. */
class ScrollToMentionAnimator(view: View) : ScrollToBottomAnimator(view)
