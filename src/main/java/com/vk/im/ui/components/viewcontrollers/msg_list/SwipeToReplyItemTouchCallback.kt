/*
 * Implements swipe-left-to-reply for a message list on top of ItemTouchHelper. A swipe is never
 * meant to complete: the threshold and escape velocity are maxed out, so the row springs back and
 * everything is driven by the drawn offset. Each onChildDraw refreshes the shared SwipeState with
 * the swiped holder's siblings, a 0..1 progress and their vertical span. It then shifts the
 * siblings, draws the reply icon, vibrates once and, after release, may call onReply. clearView
 * resets translations and the one-shot flags for the next gesture.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewConfiguration
import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import androidx.annotation.MainThread
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.CollectionExt
import com.vk.core.util.Screen
import com.vk.core.util.getDrawableCompat
import com.vk.extensions.vibrate
import com.vk.im.ui.R
import kotlin.math.abs

@MainThread
class SwipeToReplyItemTouchCallback(context: Context, private val onReply: (SwipeableHolder) -> Unit) :
    ItemTouchHelper.Callback() {
    /**
     * Subtracted from the drag distance so that movement within the slop shows no progress.
     */
    private val touchSlop: Float = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    private val replyThreshold: Float = Screen.dp(80).toFloat()
    private val animationDuration = 200L
    private val iconMargin = Screen.dp(8)
    private val iconScaleStart: Float = 0.7f
    private val iconOffset = Screen.dp(12)
    private val vibrateStart: Float = 0.7f
    /**
     * One-shot flag: it is cleared after vibrating and re-armed when progress drops below
     * vibrateStart or the view is cleared.
     */
    private var canVibrate = true
    private val replyTriggerFraction: Float = 0.7f
    /**
     * Keeps onReply to at most one call per gesture, because both onChildDraw and clearView check
     * the trigger.
     */
    private var canTriggerReply = true
    private val state = SwipeState()

    private var icon: Drawable =
        context.getDrawableCompat(R.drawable.vkim_ic_swipe_to_reply_20) ?: throw NullPointerException()

    fun setIcon(icon: Drawable) {
        this.icon = icon
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = true

    override fun getAnimationDuration(recyclerView: RecyclerView, animationType: Int, animateDx: Float, animateDy: Float): Long {
        return animationDuration
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Allows only left swipes, and only for a SwipeableHolder whose isSwipeable() is true;
        // every other holder gets no swipe flags.
        return makeMovementFlags(0, if (canSwipe(viewHolder)) ItemTouchHelper.LEFT else 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    /**
     * Left empty; this callback relies on the maxed-out swipe thresholds below so that a swipe
     * does not finish here.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (viewHolder !is SwipeableHolder) return
        state.update(recyclerView, viewHolder, dX, touchSlop, replyThreshold)
        if (state.items.isEmpty()) {
            // Nothing to draw
            return
        }
        state.translateItems()
        drawIcon(c, recyclerView)
        performVibrateIfNeeded(viewHolder)
        // After release, ItemTouchHelper keeps calling this while it animates the row back, so the
        // reply fires at release instead of waiting for clearView.
        if (!isCurrentlyActive) {
            checkReplyTrigger(viewHolder)
        }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_SWIPE -> {
                // Emptying the list makes update collect the siblings again for the new swipe.
                state.items.clear()
            }
        }
    }

    /**
     * Float.MAX_VALUE for both velocity and distance means neither a fling nor a long drag counts
     * as a completed swipe.
     */
    override fun getSwipeEscapeVelocity(defaultValue: Float): Float = Float.MAX_VALUE

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = Float.MAX_VALUE

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder !is SwipeableHolder) return
        // Checked before the reset, so a release whose last progress passed the trigger still
        // replies.
        checkReplyTrigger(viewHolder)
        state.items.forEach { it.contentView.translationX = 0f }
        state.items.clear()
        canVibrate = true
        canTriggerReply = true
    }

    /**
     * Works from state.progress alone: with progress 0.85 and a start of 0.7 this gives
     * (0.85-0.7)/0.3 = 0.5, and below 0.7 it gives 0.
     */
    private val Float.adjustedProgress: Float
        get() = if (iconScaleStart < 0.01f) state.progress
        else {
            if (state.progress > iconScaleStart) {
                (state.progress - iconScaleStart) / (1f - iconScaleStart)
            } else 0f
        }

    private fun drawIcon(c: Canvas, recyclerView: RecyclerView) {
        val iconScale = state.progress.adjustedProgress
        // The icon sits iconMargin in from the list's right edge and moves a further iconOffset
        // left as iconScale goes from 0 to 1.
        val iconLeft = recyclerView.right - iconMargin - icon.intrinsicWidth - (iconOffset * iconScale).toInt()
        val iconTop = state.centerY - icon.intrinsicHeight / 2
        icon.setBounds(iconLeft, iconTop, iconLeft + icon.intrinsicWidth, iconTop + icon.intrinsicHeight)
        icon.alpha = (255 * iconScale).toInt()
        icon.draw(c)
    }

    private fun SwipeState.update(
        recyclerView: RecyclerView,
        viewHolder: SwipeableHolder,
        dX: Float,
        touchSlop: Float,
        replyThreshold: Float
    ) {
        if (items.isEmpty()) {
            // Collect the list of items only once (even if onChildDraw called multiple times)
            recyclerView.collectSiblings(viewHolder, items)
        }

        // For example, with a 24px slop and a 240px threshold, dX = -192 gives (192-24)/240 = 0.7,
        // and any drag past 264px stays at 1.
        progress = (abs(dX) - touchSlop).coerceAtLeast(0f).coerceAtMost(replyThreshold) / replyThreshold

        // These sentinels are replaced by the extremes of the siblings' bounds, then clamped to
        // the visible height of the list.
        top = Int.MAX_VALUE
        bottom = Int.MIN_VALUE
        items.forEach {
            top = top.coerceAtMost(it.contentView.top)
            bottom = bottom.coerceAtLeast(it.contentView.bottom)
        }
        top = top.coerceAtLeast(0)
        bottom = bottom.coerceAtMost(recyclerView.height)
    }

    private fun RecyclerView.collectSiblings(viewHolder: SwipeableHolder, siblings: MutableList<SwipeableHolder>) {
        // Keeps every visible holder whose position equals the swiped holder's, including that
        // holder itself, so these rows move together.
        val pos = viewHolder.position
        (0 until childCount)
            .mapNotNull { getChildAt(it).let(this::findContainingViewHolder) as? SwipeableHolder }
            .forEach { it.addIfAttachedToSameGroup(pos, siblings) }
    }

    private fun SwipeableHolder.addIfAttachedToSameGroup(pos: Int, list: MutableList<SwipeableHolder>) {
        CollectionExt.addIf(list, this, this.position == pos)
    }

    private fun SwipeState.translateItems() {
        // The shift is linear, so at full progress the rows sit replyThreshold pixels to the left.
        items.forEach { it.contentView.translationX = -progress * replyThreshold }
    }

    private fun checkReplyTrigger(viewHolder: SwipeableHolder) {
        if (state.progress >= replyTriggerFraction && canTriggerReply) {
            onReply.invoke(viewHolder)
            canTriggerReply = false
        }
    }

    private fun canSwipe(holder: RecyclerView.ViewHolder): Boolean {
        return (holder as? SwipeableHolder)?.isSwipeable() == true
    }

    private fun performVibrateIfNeeded(holder: RecyclerView.ViewHolder) {
        val shouldVibrate = state.progress >= vibrateStart
        if (shouldVibrate && canVibrate) {
            vibrate(holder.itemView)
            canVibrate = false
        }
        if (!shouldVibrate) {
            canVibrate = true
        }
    }

    private class SwipeState(
        val items: MutableList<SwipeableHolder> = mutableListOf(),
        @FloatRange(from = 0.0, to = 1.0) var progress: Float = 0f,
        @IntRange(from = 0) var top: Int = 0,
        @IntRange(from = 0) var bottom: Int = 0
    ) {
        /**
         * Midpoint of the siblings' span; for example, top 100 and bottom 301 give 100 + 100 = 200
         * with integer division.
         */
        val centerY: Int get() = top + (bottom - top) / 2
    }

    interface SwipeableHolder {
        val contentView: View
        val position: Int

        fun isSwipeable(): Boolean
    }
}
