/*
 * Draws the dialogs header onto an existing toolbar and reports its taps. The init block sets the
 * title and adds search and new-chat items, plus one item per filter in menu group 1 whose item id
 * is the filter's ordinal. It also routes menu taps and toolbar taps to the callback, which is set
 * later. The subtitle is rebuilt from two fields, loading and filter, whichever setter changes
 * them. The view it returns is a padded row of hint profiles that asks the callback for hints each
 * time it is attached to a window.
 */
package com.vk.im.ui.components.dialogs_header.impl.vk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.vk.core.util.Screen
import com.vk.im.engine.models.ImBgSyncState
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.ui.R
import com.vk.im.ui.components.dialogs_header.vc.DialogsHeaderVc
import com.vk.im.ui.components.dialogs_header.vc.DialogsHeaderVcCallback
import com.vk.im.ui.components.dialogs_list.SelectionMode
import com.vk.im.ui.views.avatars.AvatarView

/**
 * The header on the toolbar: the title (the sync state while not connected), the filter or
 * "loading" as subtitle, a menu of search, new chat and the filters, and a row of hint profiles
 * asked for when the row is shown.
 */
class VkDialogsHeaderVc(
    private val inflater: LayoutInflater,
    private val toolbar: Toolbar,
    private val selectionMode: SelectionMode,
    private val title: String
) : DialogsHeaderVc() {

    private val hintsView = LinearLayout(toolbar.context).apply { setPadding(Screen.dp(8), Screen.dp(8), Screen.dp(8), Screen.dp(8)) }
    /**
     * Indexed by filter ordinal, so the array needs one name per DialogsFilter value, in the same
     * order.
     */
    private val filterNames = toolbar.resources.getStringArray(R.array.im_dialogs_filters)
    /**
     * Null until setCallback is called; taps before then do nothing.
     */
    private var callback: DialogsHeaderVcCallback? = null
    private var filter = DialogsFilter.MAIN
    private var loading = false

    init {
        toolbar.title = title
        toolbar.setOnClickListener { callback?.onTitleClick() }
        toolbar.menu.add(0, MENU_SEARCH, 0, R.string.vkim_dialogs_header_search)
        toolbar.menu.add(0, MENU_CREATE_CHAT, 0, R.string.vkim_dialogs_header_create_chat)
        // Group 1 plus item id equal to the ordinal let the click listener turn an item back into
        // its filter.
        DialogsFilter.values().forEach { toolbar.menu.add(1, it.ordinal, 0, filterNames[it.ordinal]) }
        toolbar.setOnMenuItemClickListener {
            when {
                // The group is tested first, so a filter item never reaches the id checks below.
                it.groupId == 1 -> callback?.onFilterChanged(DialogsFilter.values()[it.itemId])
                // Any other item outside group 1 is treated as new chat.
                it.itemId == MENU_SEARCH -> callback?.onSearchClick()
                else -> callback?.onCreateChatClick()
            }
            // Every item click counts as handled.
            true
        }
        hintsView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Fires on each attach, so hints are asked for again whenever the row comes back
                // to a window.
                callback?.onHintsRequested()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    override fun setCallback(callback: DialogsHeaderVcCallback?) {
        this.callback = callback
    }

    override fun getView(): View = hintsView

    override fun setHints(hints: List<Profile>) {
        // Rebuilt from scratch on each call; an empty list leaves the row empty.
        hintsView.removeAllViews()
        hints.forEach { p ->
            val size = Screen.dp(56)
            val item = LinearLayout(hintsView.context).apply { orientation = LinearLayout.VERTICAL }
            // A 56 dp square avatar above the first name in the nominative case.
            item.addView(AvatarView(hintsView.context).apply { bind(p) }, LinearLayout.LayoutParams(size, size))
            item.addView(TextView(hintsView.context).apply { text = p.getFirstName(UserNameCase.NOM) })
            item.setOnClickListener { callback?.onProfileClick(p) }
            hintsView.addView(item, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { marginEnd = Screen.dp(12) })
        }
    }

    override fun setLoading(isLoading: Boolean) {
        loading = isLoading
        updateSubtitle()
    }

    override fun setFilter(filter: DialogsFilter) {
        this.filter = filter
        updateSubtitle()
    }

    override fun setBgSyncState(state: ImBgSyncState) {
        // Any state other than CONNECTED shows the loading title instead of the header's own.
        toolbar.title = if (state == ImBgSyncState.CONNECTED) title else toolbar.context.getString(R.string.vkim_sync_state_loading)
    }

    private fun updateSubtitle() {
        // Loading wins over the filter: while loading is true, the loading text shows whatever
        // filter is set.
        toolbar.subtitle = if (loading) toolbar.context.getString(R.string.vkim_loading) else filterNames[filter.ordinal]
    }

    private companion object {
        /**
         * These ids sit in group 0; only the group tells them apart from filter items.
         */
        const val MENU_SEARCH = 100
        const val MENU_CREATE_CHAT = 101
    }
}
