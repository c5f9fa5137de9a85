/*
 * Adds up the vertical distance of one drag and hides the keyboard once the sum reaches the touch
 * slop. Each new drag starts the sum again at zero. Scrolls that are not drags, such as flings
 * after release, are ignored.
 */
package com.vk.im.ui.utils.recyclerview

import android.content.Context
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/** Asks to hide the keyboard once a user's drag scrolls the list far enough up or down, as enabled. */
class HideKeyboardVerticalScrollListener(
    context: Context,
    private val onScrollUp: Boolean,
    private val onScrollDown: Boolean,
    private val hideKeyboard: (View) -> Unit
) : RecyclerView.OnScrollListener() {
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var dragged = 0

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) dragged = 0
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) return
        // Movement in a disabled direction is ignored: it is neither added to the sum nor resets
        // it.
        if ((dy < 0 && !onScrollUp) || (dy > 0 && !onScrollDown)) return
        dragged += abs(dy)
        if (dragged >= slop) {
            // Setting the sum to Int.MIN_VALUE keeps it below the slop for the rest of the drag,
            // so the keyboard is hidden once per drag.
            dragged = Int.MIN_VALUE
            hideKeyboard(recyclerView)
        }
    }
}
