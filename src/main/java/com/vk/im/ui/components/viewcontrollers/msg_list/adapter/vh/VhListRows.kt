/*
 * Holders for rows that carry no message content. All but the loading row inflate the
 * system-message layout and write into its one text view. The date row sets its text on every bind
 * from the entry's day, while the unread, expired-content and install rows set fixed text once
 * when built; the loading row only inflates its own layout.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.im.ui.ImUiResources
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBindArgs

/** The rows of the list that belong to no message: a day's date, where unread messages start, loading, notices. */
abstract class VhLabel(itemView: View) : VhBase(itemView) {
    /**
     * Looked up once per holder, so the inflated layout must contain this id.
     */
    protected val textView: TextView = itemView.findViewById(R.id.vkim_sys_msg_text)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): View = inflater.inflate(R.layout.vkim_msg_list_item_sys_msg, parent, false)
    }
}

class VhDate(itemView: View) : VhLabel(itemView) {
    override fun bind(args: VhBindArgs) {
        super.bind(args)
        // scopeDate is read as epoch milliseconds and shown as a date without the time.
        textView.text = DateUtils.formatDateTime(itemView.context, args.entry.scopeDate, DateUtils.FORMAT_SHOW_DATE)
    }

    /** Hidden while the sticky date over the list shows the same day. */
    fun setVisible(visible: Boolean) {
        // INVISIBLE keeps the row's space, so hiding it doesn't move the rows around it.
        itemView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = VhDate(inflate(inflater, parent)) }
}

class VhUnreadFrom(itemView: View) : VhLabel(itemView) {
    init {
        // Set once here because this text never depends on the bound args.
        textView.setText(ImUiResources.vkim_msg_list_unread)
    }

    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = VhUnreadFrom(inflate(inflater, parent)) }
}

class VhLoadMore(itemView: View) : VhBase(itemView) {
    companion object {
        fun newInstance(inflater: LayoutInflater, parent: ViewGroup) =
            VhLoadMore(inflater.inflate(R.layout.vkim_msg_list_item_load_more, parent, false))
    }
}

class VhDisappearedMsg(itemView: View) : VhLabel(itemView) {
    init {
        textView.setText(ImUiResources.vkim_msg_content_expired)
    }

    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = VhDisappearedMsg(inflate(inflater, parent)) }
}

class VhInstallVkMe(itemView: View) : VhLabel(itemView) {
    init {
        textView.setText(ImUiResources.vkim_install_vk_me_message)
    }

    companion object { fun newInstance(inflater: LayoutInflater, parent: ViewGroup) = VhInstallVkMe(inflate(inflater, parent)) }
}
