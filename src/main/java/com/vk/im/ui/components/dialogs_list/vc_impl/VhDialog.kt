/*
 * Binds one dialog to the row layout and forwards its taps. The listeners are set once in init and
 * read the dialog field, so bind must run before any tap. setClickListener and setActionListener
 * can swap targets without touching the views. On each call, bind chooses the avatar, preview
 * text, unread badge and call button from its arguments.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.ui.R
import com.vk.im.ui.formatters.MsgBodyFormatter
import com.vk.im.ui.views.avatars.AvatarView

/** A dialog row: avatar, title, time, preview (who types, the draft or the latest message) and the unread count; a long tap asks for its menu. */
class VhDialog(view: View) : RecyclerView.ViewHolder(view) {

    interface ClickListener {
        fun onDialogClick(v: View, dialog: Dialog)
        fun onDialogMenuClick(dialog: Dialog)
    }

    interface ActionListener {
        fun onDialogActionClick(dialog: Dialog)
    }

    private val avatar = view.findViewById<AvatarView>(R.id.vkim_avatar)
    private val titleView = view.findViewById<TextView>(R.id.vkim_dialog_title)
    private val timeView = view.findViewById<TextView>(R.id.vkim_dialog_time)
    private val previewView = view.findViewById<TextView>(R.id.vkim_dialog_preview)
    private val unreadView = view.findViewById<TextView>(R.id.vkim_dialog_unread)
    private val actionView = view.findViewById<View>(R.id.vkim_dialog_action)
    private val formatter = MsgBodyFormatter(view.context)
    private var clickListener: ClickListener? = null
    private var actionListener: ActionListener? = null
    /**
     * Set by bind, which must run before any tap reads it.
     */
    private lateinit var dialog: Dialog

    init {
        view.setOnClickListener { clickListener?.onDialogClick(it, dialog) }
        // Returns true, consuming the long tap, only when a listener is set.
        view.setOnLongClickListener { clickListener?.onDialogMenuClick(dialog); clickListener != null }
        actionView.setOnClickListener { actionListener?.onDialogActionClick(dialog) }
    }

    fun bind(dialog: Dialog, profiles: ProfilesSimpleInfo, latestMsg: Msg?, typing: List<Profile>, draft: CharSequence?,
             call: Boolean, title: CharSequence, time: CharSequence, selected: Boolean) {
        this.dialog = dialog
        val ctx = itemView.context
        // A chat has no single peer; for a one-to-one dialog, the dialog id is looked up as a user
        // id.
        val peer = if (dialog.isChat) null else profiles.users.get(dialog.id)
        // Without a peer profile, the avatar is drawn from the title and the photo100 of each
        // member found in profiles; unknown members are skipped.
        if (peer != null) avatar.bind(peer) else avatar.bind(title, dialog.memberIds.mapNotNull { profiles.users.get(it)?.photo100 })
        titleView.text = title
        timeView.text = time
        // The first match wins: typing beats the draft, and the draft beats the latest message.
        // With a draft and someone typing, the typing text shows.
        previewView.text = when {
            // Several typists' first names are joined with ", " into the one string.
            typing.isNotEmpty() -> ctx.getString(R.string.vkim_typing_one, typing.joinToString { it.getFirstName(UserNameCase.NOM) })
            !draft.isNullOrEmpty() -> ctx.getString(R.string.vkim_draft) + " " + draft
            latestMsg != null -> formatter.formatMessage(latestMsg, profiles)
            else -> ""
        }
        unreadView.text = dialog.countUnread.toString()
        // The badge hides at zero, although its text is still set.
        unreadView.visibility = if (dialog.countUnread > 0) View.VISIBLE else View.GONE
        actionView.visibility = if (call) View.VISIBLE else View.GONE
        // Selection is shown through the activated state.
        itemView.isActivated = selected
    }

    fun setClickListener(listener: ClickListener?) {
        clickListener = listener
    }

    fun setActionListener(listener: ActionListener?) {
        actionListener = listener
    }

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup, inflater: LayoutInflater) = VhDialog(inflater.inflate(R.layout.vkim_dialog_item, parent, false))
    }
}
