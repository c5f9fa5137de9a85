/*
 * Enabling adds a scroll listener that refreshes the label on every scroll, disabling removes it,
 * and both refresh the label at once. The label hides whenever the controller is disabled or no
 * visible row has a day.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.controllers

import android.text.format.DateUtils
import androidx.recyclerview.widget.RecyclerView

/** While enabled, keeps the label showing the day of the list's topmost row as the list scrolls. */
class StickyDateController(
    private val recyclerView: RecyclerView,
    private val label: LabelControllerImpl,
    private val list: ListControllerImpl
) {
    private var enabled = false
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = invalidate()
    }

    fun setEnabled(enabled: Boolean) {
        // Setting the same value again does nothing, so the listener is never added twice.
        if (this.enabled == enabled) return
        this.enabled = enabled
        if (enabled) recyclerView.addOnScrollListener(scrollListener) else recyclerView.removeOnScrollListener(scrollListener)
        invalidate()
    }

    fun invalidate() {
        val date = list.findTopScopeDate()
        if (!enabled || date == null) return label.hide()
        label.show(DateUtils.formatDateTime(recyclerView.context, date, DateUtils.FORMAT_SHOW_DATE))
    }
}
