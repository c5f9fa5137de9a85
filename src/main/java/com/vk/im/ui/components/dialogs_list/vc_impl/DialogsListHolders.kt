/* The dialogs list's rows other than the dialog: counters, "show all", requests info and loading. */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.im.ui.R

/**
 * Shared by every text row below: a full-width, padded TextView showing a fixed string, which
 * setCount may replace.
 */
private fun textRow(parent: ViewGroup, text: Int): TextView = TextView(parent.context).apply {
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
    setText(text)
}

/**
 * Shows the fixed text from create until setCount replaces it with the formatted requests count.
 */
class VhRequestsCount(private val view: TextView) : RecyclerView.ViewHolder(view) {
    interface Listener {
        fun onRequestsCountClick()
    }

    fun setCount(count: Int) {
        // Replaces the text set at create time with the string formatted with count.
        view.text = view.context.getString(R.string.vkim_dialogs_list_requests_count, count)
    }

    fun setListener(listener: Listener?) {
        // A new listener replaces the old one; null leaves the row clickable but doing nothing.
        view.setOnClickListener { listener?.onRequestsCountClick() }
    }

    companion object {
        /**
         * create ignores the inflater, because the row is built in code.
         */
        fun create(parent: ViewGroup, inflater: LayoutInflater) = VhRequestsCount(textRow(parent, R.string.vkim_msg_request))
    }
}

/**
 * Same shape as the requests row, for the business notice count.
 */
class VhBusinessNotifyCount(private val view: TextView) : RecyclerView.ViewHolder(view) {
    interface Listener {
        fun onBusinessNotifyClick()
    }

    fun setCount(count: Int) {
        view.text = view.context.getString(R.string.vkim_dialogs_list_business_notify_count, count)
    }

    fun setListener(listener: Listener?) {
        view.setOnClickListener { listener?.onBusinessNotifyClick() }
    }

    companion object {
        fun create(parent: ViewGroup, inflater: LayoutInflater) = VhBusinessNotifyCount(textRow(parent, R.string.vkim_business_notify_open))
    }
}

class VhSwitchToFilterAll(private val view: TextView) : RecyclerView.ViewHolder(view) {
    interface Listener {
        fun onFilterAllClick()
    }

    fun setListener(listener: Listener?) {
        view.setOnClickListener { listener?.onFilterAllClick() }
    }

    companion object {
        fun create(parent: ViewGroup, inflater: LayoutInflater) = VhSwitchToFilterAll(textRow(parent, R.string.vkim_dialogs_list_switch_to_filter_all))
    }
}

/**
 * A fixed line of text with no listener.
 */
class VhRequestsInfo(view: TextView) : RecyclerView.ViewHolder(view) {
    companion object {
        fun create(parent: ViewGroup, inflater: LayoutInflater) = VhRequestsInfo(textRow(parent, R.string.vkim_msg_request_list_info))
    }
}

class VhLoad(view: ProgressBar) : RecyclerView.ViewHolder(view) {
    companion object {
        @JvmStatic
        fun create(parent: ViewGroup, inflater: LayoutInflater) = VhLoad(ProgressBar(parent.context))
    }
}
