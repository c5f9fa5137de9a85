package com.vtosters.lite.im

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.ImUiPrefs
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.components.dialogs_header.DialogsHeaderCallback
import com.vk.im.ui.components.dialogs_header.impl.vk.VkDialogsHeaderComponent
import com.vk.im.ui.components.dialogs_list.SelectionMode
import com.vk.im.ui.components.dialogs_list.models.DialogItem
import com.vk.im.ui.components.dialogs_list.models.DialogsListModel
import com.vk.im.ui.components.dialogs_list.models.RequestsInfoItem
import com.vk.im.ui.components.dialogs_list.models.SwitchToFilterAllItem
import com.vk.im.ui.components.dialogs_list.vc_impl.AdapterCallback
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListAdapter
import com.vk.im.ui.views.dialog_actions.DialogActionsListView
import com.vk.im.ui.views.dialog_actions.OnDialogActionClickListener
import com.vtosters.lite.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The messenger's first screen: the dialogs header on a toolbar and the dialogs of the engine,
 * latest first, in the default filter; a long tap on a dialog shows its actions.
 */
class DialogsActivity : Activity() {

    private val engine get() = ImEngine.instance
    private lateinit var header: VkDialogsHeaderComponent
    private lateinit var adapter: DialogsListAdapter
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.im_dialogs)
        val title = getString(R.string.vkim_dialogs_header_title)
        header = VkDialogsHeaderComponent(engine, findViewById<Toolbar>(R.id.im_dialogs_toolbar), SelectionMode.NONE, title)
        header.setCallback(object : DialogsHeaderCallback {
            override fun onFilterChanged(filter: DialogsFilter) = showFilter(filter)
            override fun onTitleClick() {}
            override fun onSearchClick() {}
            override fun onCreateChatClick() {}
            override fun onProfileClick(profile: Profile) {}
        })
        val stub = findViewById<ViewStub>(R.id.im_dialogs_header_stub)
        val root = findViewById<LinearLayout>(R.id.im_dialogs_root)
        root.addView(header.onCreateView(layoutInflater, root, stub, savedInstanceState), root.indexOfChild(stub),
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        adapter = DialogsListAdapter(layoutInflater)
        adapter.setCallback(object : AdapterCallback {
            override fun onDialogClick(view: View, dialog: Dialog) =
                startActivity(Intent(this@DialogsActivity, ChatActivity::class.java).putExtra(ChatActivity.DIALOG_ID, dialog.id))
            override fun onDialogMenuClick(dialog: Dialog) = showActions(dialog)
            override fun onDialogActionClick(dialog: Dialog) {}
            override fun onFilterClick(filter: DialogsFilter) = showFilter(filter)
        })
        val list = findViewById<RecyclerView>(R.id.im_dialogs_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        showFilter(ImUiPrefs.defaultDialogsFilter)
    }

    override fun onStart() {
        super.onStart()
        header.start()
    }

    override fun onStop() {
        header.stop()
        super.onStop()
    }

    override fun onDestroy() {
        header.onDestroyView()
        super.onDestroy()
    }

    /** The engine keeps no message requests or business notifications: those filters show only the way back. */
    private fun showFilter(filter: DialogsFilter) {
        header.applyFilter(filter)
        val profiles = ProfilesSimpleInfo(engine.users)
        val items = mutableListOf<DialogsListModel>()
        if (filter != DialogsFilter.MAIN) items += SwitchToFilterAllItem
        if (filter == DialogsFilter.REQUESTS) items += RequestsInfoItem
        if (filter == DialogsFilter.MAIN) {
            engine.dialogs.values.sortedByDescending { it.lastMsgLocalId }.forEach { dialog ->
                val msg = engine.msgs.get(dialog.lastMsgLocalId)
                val user = engine.users.get(dialog.id)
                val title = if (dialog.isChat || user == null) dialog.title else "${user.firstName} ${user.lastName}"
                items += DialogItem(dialog, profiles, msg, emptyList(), null, false, title, msg?.let { timeFormat.format(Date(it.time)) } ?: "", false)
            }
        }
        adapter.items = items
    }

    private fun showActions(dialog: Dialog) {
        val view = DialogActionsListView(this)
        view.setDialogActions(if (dialog.isChat) CHAT_ACTIONS else USER_ACTIONS)
        val popup = AlertDialog.Builder(this).setView(view).show()
        view.onActionClickListener = object : OnDialogActionClickListener {
            override fun onActionClick(action: DialogAction) {
                popup.dismiss()
                if (action == DialogAction.SHOW_ATTACHES) {
                    startActivity(Intent(this@DialogsActivity, AttachesHistoryActivity::class.java).putExtra(AttachesHistoryActivity.DIALOG_ID, dialog.id))
                }
            }
        }
    }

    private companion object {
        val USER_ACTIONS = listOf(DialogAction.OPEN_USER_PROFILE, DialogAction.SEARCH, DialogAction.SHOW_ATTACHES,
            DialogAction.NOTIFICATIONS_OFF, DialogAction.CLEAR_HISTORY)
        val CHAT_ACTIONS = listOf(DialogAction.CHAT_SETTINGS, DialogAction.SEARCH, DialogAction.ADD_CHAT_MEMBER,
            DialogAction.SHOW_ATTACHES, DialogAction.NOTIFICATIONS_OFF, DialogAction.CLEAR_HISTORY, DialogAction.LEAVE)
    }
}
