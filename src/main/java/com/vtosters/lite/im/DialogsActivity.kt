/*
 * Drives the dialogs screen from the engine. The header component and the list adapter call back
 * into showFilter, openChat, showActions and search. showFilter rebuilds the whole list from the
 * engine's state, and a subscription to the engine's changes re-runs it with the filter last
 * shown. Dialog actions and contact picks become engine commands through run, which shows any
 * error. The header starts and stops with onStart and onStop, and the change subscription is
 * disposed in onDestroy.
 */
package com.vtosters.lite.im

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.ImEngineCmd
import com.vk.im.engine.commands.dialogs.ChatAddMemberCmd
import com.vk.im.engine.commands.dialogs.ChatLeaveCmd
import com.vk.im.engine.commands.dialogs.ChatRenameCmd
import com.vk.im.engine.commands.dialogs.DialogClearCmd
import com.vk.im.engine.commands.dialogs.DialogNotificationsCmd
import com.vk.im.engine.commands.dialogs.DialogSearchCmd
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.dialogs_list.models.BusinessNotifyCountItem
import com.vk.im.ui.components.dialogs_list.models.RequestsCountItem
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgBodyFormatter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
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
 * latest first, in the default filter, rebuilt on each change of the engine; a long tap on a dialog
 * shows its actions.
 */
class DialogsActivity : Activity() {

    /**
     * ImEngine.instance is read on every access, so the activity always uses whatever instance is
     * current.
     */
    private val engine get() = ImEngine.instance
    private lateinit var header: VkDialogsHeaderComponent
    private lateinit var adapter: DialogsListAdapter
    /**
     * Gives a 24-hour time in the device's locale; a message sent at 14:05 shows "14:05". No date
     * is shown.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val names = DisplayNameFormatter()
    private lateinit var list: RecyclerView
    /**
     * The filter last shown. Change-driven rebuilds reuse it, so the user's filter survives a
     * refresh.
     */
    private var filter = DialogsFilter.MAIN
    private var changes: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.im_dialogs)
        val title = getString(R.string.vkim_dialogs_header_title)
        header = VkDialogsHeaderComponent(engine, findViewById<Toolbar>(R.id.im_dialogs_toolbar), SelectionMode.NONE, title)
        header.setCallback(object : DialogsHeaderCallback {
            override fun onFilterChanged(filter: DialogsFilter) = showFilter(filter)
            override fun onTitleClick() = list.scrollToPosition(0)
            // A dialog id of 0 makes search cover all dialogs.
            override fun onSearchClick() = search(0)
            // Contacts is opened without PICK, so a tap there opens a chat instead of returning an
            // id.
            override fun onCreateChatClick() = startActivity(Intent(this@DialogsActivity, ContactsActivity::class.java))
            override fun onProfileClick(profile: Profile) = openChat(profile.id)
        })
        val stub = findViewById<ViewStub>(R.id.im_dialogs_header_stub)
        val root = findViewById<LinearLayout>(R.id.im_dialogs_root)
        // The header's view is inserted at the stub's index, so it sits where the stub is in the
        // root.
        root.addView(header.onCreateView(layoutInflater, root, stub, savedInstanceState), root.indexOfChild(stub),
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        adapter = DialogsListAdapter(layoutInflater)
        adapter.setCallback(object : AdapterCallback {
            override fun onDialogClick(view: View, dialog: Dialog) = openChat(dialog.id)
            override fun onDialogMenuClick(dialog: Dialog) = showActions(dialog)
            override fun onDialogActionClick(dialog: Dialog) {}
            override fun onFilterClick(filter: DialogsFilter) = showFilter(filter)
        })
        list = findViewById(R.id.im_dialogs_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // The list is first built with the saved default filter, before the change subscription
        // exists.
        showFilter(ImUiPrefs.defaultDialogsFilter)
        // Every engine change rebuilds the list on the main thread with the current filter.
        changes = engine.observeChanges().observeOn(AndroidSchedulers.mainThread()).subscribe { showFilter(filter) }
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
        // The subscription is disposed before the header is destroyed, so no rebuild can reach a
        // destroyed header.
        changes?.dispose()
        header.onDestroyView()
        super.onDestroy()
    }

    /** The engine keeps no dialogs of message requests or business notifications, only their counts: those filters show only the way back. */
    private fun showFilter(filter: DialogsFilter) {
        // The filter is stored first, so later change-driven rebuilds show the same filter.
        this.filter = filter
        header.applyFilter(filter)
        val profiles = ProfilesSimpleInfo(engine.users)
        val items = mutableListOf<DialogsListModel>()
        // Any filter other than MAIN starts with the way back to all dialogs. REQUESTS adds its
        // info row, so a REQUESTS list is [SwitchToFilterAllItem, RequestsInfoItem].
        if (filter != DialogsFilter.MAIN) items += SwitchToFilterAllItem
        if (filter == DialogsFilter.REQUESTS) items += RequestsInfoItem
        // Counters, dialogs, messages and users are read while holding the engine's monitor. Other
        // code that also locks the engine cannot change them partway through the build.
        if (filter == DialogsFilter.MAIN) synchronized(engine) {
            // A count row appears only when its count is above zero.
            if (engine.counters.requests > 0) items += RequestsCountItem(engine.counters.requests)
            if (engine.counters.businessNotify > 0) items += BusinessNotifyCountItem(engine.counters.businessNotify)
            // Dialogs are ordered by their last message's local id, descending. A dialog whose
            // last message has id 50 comes before one whose last message has id 42.
            engine.dialogs.values.sortedByDescending { it.lastMsgLocalId }.forEach { dialog ->
                val msg = engine.msgs.get(dialog.lastMsgLocalId)
                val user = engine.users.get(dialog.id)
                // Chats and dialogs with an unknown user keep the dialog's own title; other
                // dialogs use the user's formatted name.
                val title = if (dialog.isChat || user == null) dialog.title else names.format(user)
                // When the last message is not in the engine, the time text is empty.
                items += DialogItem(dialog, profiles, msg, emptyList(), null, false, title, msg?.let { timeFormat.format(Date(it.time)) } ?: "", false)
            }
        }
        // The whole list is replaced on each rebuild.
        adapter.items = items
    }

    private fun openChat(dialogId: Int) =
        startActivity(Intent(this, ChatActivity::class.java).putExtra(ChatActivity.DIALOG_ID, dialogId))

    private fun showActions(dialog: Dialog) {
        val view = DialogActionsListView(this)
        // NOTIFICATIONS_OFF in the action lists only marks a slot. It becomes NOTIFICATIONS_ON for
        // a dialog whose notifications are already off.
        val notifications = if (dialog.isNotificationsEnabled) DialogAction.NOTIFICATIONS_OFF else DialogAction.NOTIFICATIONS_ON
        view.setDialogActions((if (dialog.isChat) CHAT_ACTIONS else USER_ACTIONS).map { if (it == DialogAction.NOTIFICATIONS_OFF) notifications else it })
        val popup = AlertDialog.Builder(this).setView(view).show()
        // The popup is already showing; each action closes it before it runs.
        view.onActionClickListener = object : OnDialogActionClickListener {
            override fun onActionClick(action: DialogAction) {
                popup.dismiss()
                when (action) {
                    DialogAction.SHOW_ATTACHES -> startActivity(Intent(this@DialogsActivity, AttachesHistoryActivity::class.java).putExtra(AttachesHistoryActivity.DIALOG_ID, dialog.id))
                    DialogAction.OPEN_USER_PROFILE -> AppImBridge.getUsersBridge().openProfile(this@DialogsActivity, dialog.id, false, null, null, null)
                    DialogAction.SEARCH -> search(dialog.id)
                    // Both notification actions send one command. Its flag is true only for
                    // NOTIFICATIONS_ON.
                    DialogAction.NOTIFICATIONS_OFF, DialogAction.NOTIFICATIONS_ON -> run(DialogNotificationsCmd(dialog.id, action == DialogAction.NOTIFICATIONS_ON))
                    DialogAction.CLEAR_HISTORY -> run(DialogClearCmd(dialog.id))
                    DialogAction.LEAVE -> run(ChatLeaveCmd(dialog.id))
                    // The rename prompt starts with the current title; an empty or blank answer
                    // sends nothing.
                    DialogAction.CHAT_SETTINGS -> prompt(R.string.vkim_msg_header_menu_chat_settings, dialog.title) { run(ChatRenameCmd(dialog.id, it)) }
                    // The chat's id is used as the request code, so onActivityResult knows which
                    // chat gets the picked contact.
                    DialogAction.ADD_CHAT_MEMBER -> startActivityForResult(Intent(this@DialogsActivity, ContactsActivity::class.java)
                        .putExtra(ContactsActivity.PICK, true), dialog.id)
                    else -> {}
                }
            }
        }
    }

    /** A contact picked to join the chat whose id is the [requestCode]. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or one with no data, does nothing. A missing id in the result reads as
        // 0.
        if (resultCode == RESULT_OK && data != null) run(ChatAddMemberCmd(requestCode, data.getIntExtra(ContactsActivity.PICK, 0)))
    }

    private fun run(cmd: ImEngineCmd<*>) {
        // A successful result is ignored here; engine changes that follow come back through the
        // change subscription. Failures are shown as errors.
        engine.submitSingle(this, cmd).observeOn(AndroidSchedulers.mainThread()).subscribe({}, { NotifyIdUtils.showError(it) })
    }

    /** Asks for a text, [text] at first; [done] gets it when it is not empty. */
    private fun prompt(title: Int, text: String, done: (String) -> Unit) {
        // The field is filled in advance with [text], so the user edits it rather than starting
        // from empty.
        val field = EditText(this).apply { setText(text) }
        AlertDialog.Builder(this).setTitle(title).setView(field)
            .setPositiveButton(android.R.string.ok) { _, _ -> field.text.toString().trim().takeIf { it.isNotEmpty() }?.let(done) }
            .setNegativeButton(android.R.string.cancel, null).show()
    }

    /** Searches the messages of [dialogId] (of all dialogs when 0) through the API; a found message opens alone. */
    private fun search(dialogId: Int) = prompt(R.string.vkim_search, "") { query ->
        engine.submitSingle(this, DialogSearchCmd(dialogId, query)).observeOn(AndroidSchedulers.mainThread()).subscribe({ found ->
            val formatter = MsgBodyFormatter(this)
            val profiles = ProfilesSimpleInfo(engine.users)
            // Each found message is shown as "Name: text", with the sender's name in the
            // nominative case.
            val texts = found.map { "${names.format(it.from, profiles, UserNameCase.NOM)}: ${formatter.formatMessage(it, profiles)}" }
            // The title is the query, or the nothing-found text when there are no results. A tap
            // opens that message by its local id.
            AlertDialog.Builder(this).setTitle(if (found.isEmpty()) getString(R.string.vkim_dialogs_search_nothing_found) else query)
                .setItems(texts.toTypedArray()) { _, i -> startActivity(Intent(this, MsgViewActivity::class.java).putExtra(MsgViewActivity.MSG_ID, found[i].localId)) }
                .show()
        }, { NotifyIdUtils.showError(it) })
    }

    private companion object {
        /**
         * The order of each list is the order in which the actions are shown: one list for
         * one-to-one dialogs, one for chats.
         */
        val USER_ACTIONS = listOf(DialogAction.OPEN_USER_PROFILE, DialogAction.SEARCH, DialogAction.SHOW_ATTACHES,
            DialogAction.NOTIFICATIONS_OFF, DialogAction.CLEAR_HISTORY)
        val CHAT_ACTIONS = listOf(DialogAction.CHAT_SETTINGS, DialogAction.SEARCH, DialogAction.ADD_CHAT_MEMBER,
            DialogAction.SHOW_ATTACHES, DialogAction.NOTIFICATIONS_OFF, DialogAction.CLEAR_HISTORY, DialogAction.LEAVE)
    }
}
