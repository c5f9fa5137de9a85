/*
 * Binds one contact row in a list. It shows the avatar, name, online icon, a subtitle picked by
 * the item's subtitle type, and a checkbox. A row tap and a user change to the checkbox both end
 * in callback.onContactClick. The callback also decides whether the subtitle and checkbox are
 * shown. The holder keeps the current item so the click listeners set up once in init always act
 * on the most recently bound contact.
 */
package com.vk.im.ui.components.contacts.vc.contact

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.formatters.OnlineFormatter
import com.vk.core.util.resolveColor
import com.vk.extensions.setGone
import com.vk.extensions.setVisible
import com.vk.im.engine.models.Profile
import com.vk.im.ui.R
import com.vk.im.ui.ImUiResources
import com.vk.im.ui.formatters.OnlineFormatterExt
import com.vk.im.ui.views.OnlineExt
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder
import com.vk.im.ui.views.avatars.AvatarView

class ContactVh(view: View, private val callback: ContactCallback) : ListItemViewHolder<ContactItem>(view) {

    /**
     * All views are looked up once per holder and reused on every bind.
     */
    private val avatar = itemView.findViewById<AvatarView>(R.id.vkim_avatar)
    private val onlineIcon = itemView.findViewById<ImageView>(R.id.online)
    private val titleView = itemView.findViewById<TextView>(R.id.vkim_username)
    private val subtitleView = itemView.findViewById<TextView>(R.id.vkim_subtitle)
    private val checkBox = itemView.findViewById<CheckBox>(R.id.vkim_checkbox)
    /**
     * The formatter is built on first use, so a holder that never binds pays nothing for it.
     */
    private val onlineFormatter: OnlineFormatter by lazy { OnlineFormatter(view.context) }
    /**
     * This one buffer receives the formatted online text on every bind and becomes the subtitle in
     * the default case.
     */
    private val onlineText = StringBuffer()
    private val accentColor = view.context.resolveColor(R.attr.accent)
    private val secondaryTextColor = view.context.resolveColor(R.attr.text_secondary)

    /**
     * This is set on each bind and read by the listeners. A click before the first bind would
     * throw.
     */
    private lateinit var item: ContactItem

    init {
        itemView.setOnClickListener { callback.onContactClick(item) }
        // bind sets isChecked from the item, and that also fires this listener. The state then
        // already matches, so no click is sent. Only a user toggle that disagrees with the item is
        // passed on as a row click.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked != item.isChecked()) {
                itemView.performClick()
            }
        }
    }

    override fun bind(item: ContactItem) {
        this.item = item
        val user: Profile = item.getProfile()
        // The online text is formatted into the shared buffer even when another subtitle type wins
        // below.
        OnlineFormatterExt.format(onlineFormatter, user, onlineText)
        val subtitle: CharSequence
        val subtitleColor: Int
        when (item.getSubtitleType()) {
            // Only this type uses the accent colour. All other cases use the secondary text
            // colour.
            4 -> {
                subtitle = itemView.context.getString(ImUiResources.vkim_contact_new_contact)
                subtitleColor = accentColor
            }
            5 -> {
                subtitle = itemView.context.getString(ImUiResources.vkim_contact_invite)
                subtitleColor = secondaryTextColor
            }
            2 -> {
                subtitle = itemView.context.getString(ImUiResources.vkim_contact_birthday)
                subtitleColor = secondaryTextColor
            }
            3 -> {
                subtitle = itemView.context.getString(ImUiResources.vkim_contact_say_hi)
                subtitleColor = secondaryTextColor
            }
            else -> {
                subtitle = onlineText
                subtitleColor = secondaryTextColor
            }
        }

        if (callback.isSubtitleVisible(item)) {
            // A non-empty subtitle is still hidden when the callback rejects it. An empty one,
            // such as blank online text, is hidden too.
            if (subtitle.isNotEmpty()) {
                subtitleView.setVisible()
                subtitleView.text = subtitle
                subtitleView.setTextColor(subtitleColor)
            } else {
                subtitleView.setGone()
            }
        } else {
            subtitleView.setGone()
        }
        titleView.text = item.getTitle()
        avatar.bind(user)
        OnlineExt.bind(onlineIcon, user)
        checkBox.setVisible(callback.isCheckboxVisible())
        // This must stay after item is assigned, because the checkbox listener compares against
        // item.
        checkBox.isChecked = item.isChecked()
    }
}
