package com.vk.core.widget

import android.view.View
import android.widget.ImageView

object LikeAnimator {
    /** Sets [view]'s liked state; with [animate], a liked [icon] gives a short bounce. */
    @JvmStatic
    fun animate(view: View, icon: ImageView, liked: Boolean, animate: Boolean) {
        view.isSelected = liked
        if (animate && liked) {
            icon.scaleX = 1.3f
            icon.scaleY = 1.3f
            icon.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
        }
    }
}
