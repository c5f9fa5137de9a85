/*
 * Runs the chat's message list on top of MsgListVc. createView builds the view controller and
 * calls load, which reads the dialog's messages from the engine's in-memory store, orders them by
 * time and rebuilds every row; most events, paging included, end in that same load. Selection is a
 * set of local ids kept in selection order and pushed to the view controller after each change.
 * Actions that go to the composer clear the selection and call the callback. Delete and spam run
 * as engine jobs held in deleting, which locks the list until they finish. Taps on voice messages
 * drive the shared AudioMsgPlayer.
 */
package com.vk.im.ui.components.msg_list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.core.extensions.values
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.messages.MsgDeleteCmd
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.History
import com.vk.im.engine.models.ImExperimentsProvider
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.ui.bridges.ImUiBridge
import com.vk.im.ui.components.common.MsgAction
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVc
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.providers.audiomsg.PlayerActionSources
import com.vk.im.ui.utils.AudioMsgUtils
import com.vk.im.ui.reporters.MsgActionReporter
import com.vk.im.ui.reporters.ShareType
import com.vk.im.ui.utils.ClipboardUtils
import com.vk.navigation.ActivityLauncher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The chat's message list: the dialog's messages from the engine as list rows, the selection, and
 * the actions that the list asks for (reply, forward, copy, edit, delete, ...), run against the engine.
 */
class MsgListComponent(
    val context: Context,
    private val engine: ImEngine,
    private val bridge: ImUiBridge,
    private val launcher: ActivityLauncher,
    val dialogId: Int
) {
    /** The loaded history, and the messages by local id. */
    class State {
        var history = History()
        /**
         * Linear scan by local id; null when the message is not in the loaded history.
         */
        fun findMsg(localId: Int): Msg? = history.list.firstOrNull { it.localId == localId }
        /**
         * Ids not in the history are skipped, so the result may be shorter than localIds.
         */
        fun findMsgs(localIds: IntArrayList): List<Msg> = localIds.mapNotNull { findMsg(it) }
    }

    class Config(private val loadLimit: Int) {
        fun getLoadLimit() = loadLimit
    }

    val state = State()
    val config = Config(MSGS_LIMIT)
    var callback: MsgListComponentCallback? = null
    private var vc: MsgListVc? = null
    /**
     * Local ids in selection order; being a set, selecting a message twice adds nothing.
     */
    private val selected = LinkedHashSet<Int>()
    /**
     * The running delete or spam job; non-null means the list is locked.
     */
    private var deleting: Disposable? = null
    private val experiments = ImExperimentsProvider.getDefault()
    private val entriesBuilder = MsgEntryListBuilder(experiments.experiments)

    fun getBridge() = bridge

    fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val vc = MsgListVc(inflater, container, null, null, launcher, true, true, true, experiments)
        vc.setCallback(OnViewControllerCallbackImpl(this))
        vc.setStickyDateEnabled(true)
        vc.setDialogId(dialogId.toLong())
        // the scroll-to-bottom button shows while the list is on the screen and away from its bottom
        vc.getView().addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) { vc.isAttached = true; vc.updateScrollToBottomState() }
            override fun onViewDetachedFromWindow(v: View) { vc.isAttached = false }
        })
        this.vc = vc
        // The first load runs here with vc already set, so rows are bound before the view is
        // returned.
        load()
        return vc.getView()
    }

    fun resume() = vc?.resume()

    fun pause() = vc?.pause()

    fun destroy() {
        // Drops a pending delete, so its result never reloads into a destroyed list.
        deleting?.dispose()
        vc?.destroy()
        vc = null
    }

    /** Takes the dialog's messages from the engine again and shows them. */
    fun load() {
        // Scans every message the engine holds and keeps this dialog's, oldest first, as build
        // expects for its date and unread rows.
        val msgs = engine.msgs.values().filter { it.dialogId == dialogId }.sortedBy { it.time }
        state.history = History(msgs)
        // Selection drops the ids of messages that are gone, for example after a delete.
        selected.retainAll(msgs.map { it.localId })
        // History is updated even without a view, so state stays current before createView.
        val vc = vc ?: return
        // A dialog the engine lacks is shown as an empty Dialog with this id.
        val dialog = engine.dialogs[dialogId] ?: Dialog(dialogId)
        vc.setProfilesInfo(ProfilesSimpleInfo(engine.users))
        vc.bindDialog(dialog.lastMsgLocalId, dialog)
        // The dialog's unread count decides where build puts the unread marker.
        vc.setHistory(null, entriesBuilder.build(msgs, dialog.countUnread))
        updateSelection()
    }

    // Paging: the engine keeps the whole history in memory, so it is all loaded at once.

    fun loadMore() = load()

    fun onLoadPrevious() = load()

    fun onObjectScroll(obj: Any?, direction: Direction) = load()

    // Selection

    fun isLocked() = deleting != null

    /**
     * Select mode lasts while at least one message is selected.
     */
    fun isSelectMode() = selected.isNotEmpty()

    fun isSelected(msg: Msg) = msg.localId in selected

    /**
     * Only messages in the loaded history can be selected.
     */
    fun canSelectMsg(msg: Msg) = state.findMsg(msg.localId) != null

    fun canSelectMsgs(msgs: List<Msg>) = msgs.all { canSelectMsg(it) }

    fun areAllSelected(msgs: List<Msg>) = msgs.all { isSelected(it) }

    fun selectMsg(msg: Msg) = selectMsgs(listOf(msg))

    fun selectMsgs(msgs: List<Msg>) {
        // Ids already selected keep their place, so the order follows the first selection.
        msgs.forEach { selected += it.localId }
        updateSelection()
    }

    fun unselectMsg(msg: Msg) = unselectMsgs(listOf(msg))

    fun unselectMsgs(msgs: List<Msg>) {
        msgs.forEach { selected -= it.localId }
        updateSelection()
    }

    /**
     * Toggles one message; a null or unknown id does nothing.
     */
    fun onMsgSelect(localId: Int?) {
        val msg = localId?.let { state.findMsg(it) } ?: return
        if (isSelected(msg)) unselectMsg(msg) else selectMsg(msg)
    }

    private fun updateSelection() {
        val vc = vc ?: return
        // The view's select mode follows whether any id is selected, and the ids go over as a
        // fresh IntSet.
        vc.setSelectionEnabled(selected.isNotEmpty())
        vc.setItemIds(IntSet(selected))
    }

    /** Selects the message and shows what can be done to the selected messages. */
    fun onMsgLongClick(msg: Msg) {
        // Ignored while a delete or spam job runs.
        if (isLocked()) return
        if (!isSelected(msg)) selectMsg(msg)
        // Works on every selected message, not only the pressed one.
        val msgs = state.findMsgs(IntArrayList(selected))
        // Several messages, or a single service message, get forward and delete; one incoming user
        // message adds spam, and one outgoing user message adds edit. Two selected messages give
        // FORWARD and DELETE.
        val actions = when {
            msgs.size != 1 || msgs[0] !is MsgFromUser -> MANY_ACTIONS
            msgs[0].isIncoming -> SINGLE_ACTIONS + MsgAction.SPAM
            else -> SINGLE_ACTIONS + MsgAction.EDIT
        }
        // The third argument is true in a chat, or when every selected message is outgoing.
        vc?.showMsgsActionsDialog(msgs, actions, engine.dialogs[dialogId]?.isChat == true || msgs.all { !it.isIncoming }, false)
    }

    // Actions

    /** The next message goes as a reply to this one. */
    fun replyToMsg(localId: Int) {
        val msg = state.findMsg(localId) ?: return
        // Clears the whole selection before handing the message to the composer.
        unselectMsgs(state.history.list)
        callback?.onMsgSendSource(MsgSendSource.Reply(msg))
    }

    fun forwardMsg(msg: Msg) = forwardMsgs(listOf(msg))

    /** The next message takes these along as forwarded ones. */
    fun forwardMsgs(msgs: List<Msg>) {
        unselectMsgs(state.history.list)
        callback?.onMsgSendSource(MsgSendSource.Selected(msgs))
    }

    fun shareMsg(localId: Int, type: ShareType) {
        MsgActionReporter.reportShare(type)
        // An unknown id forwards an empty list.
        forwardMsgs(listOfNotNull(state.findMsg(localId)))
    }

    /**
     * Forwards the current selection in selection order.
     */
    fun onEmbeddedForward(count: Int) = forwardMsgs(state.findMsgs(IntArrayList(selected)))

    fun copyMsg(localId: Int) {
        // Only user messages have text to copy; for any other message it returns and keeps the
        // selection.
        val msg = state.findMsg(localId) as? MsgFromUser ?: return
        ClipboardUtils.copyText(context, msg.text)
        unselectMsgs(state.history.list)
    }

    /** Shows the message again as the engine has it. */
    fun retryMsg(localId: Int) = load()

    /**
     * Only clears the selection.
     */
    fun startEdit(msg: MsgFromUser) = unselectMsgs(state.history.list)

    fun deleteMsgs(localIds: IntArrayList, forAll: Boolean) {
        // Without a view, nothing is deleted.
        val vc = vc ?: return
        vc.showMsgDeleteProgressDialog()
        // Stored in deleting, so the list stays locked until onDeleteDone clears it; on an error
        // the list still unlocks and reloads before the error shows.
        deleting = engine.submitSingle(this, MsgDeleteCmd(localIds, forAll))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ _ -> onDeleteDone() }, { e -> onDeleteDone(); vc.showError(e) })
    }

    /** Marks someone else's message as spam: the server deletes it for the user. */
    fun markAsSpam(msg: Msg) {
        val vc = vc ?: return
        vc.showMsgMarkAsSpamProgressDialog()
        // Sent as a delete that is not for everyone, with the spam flag set.
        deleting = engine.submitSingle(this, MsgDeleteCmd(IntArrayList(listOf(msg.localId)), false, spam = true))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ _ -> onSpamDone() }, { e -> onSpamDone(); vc.showError(e) })
    }

    fun cancelMarkAsSpam() {
        // Disposing stops the job's result from arriving, so onSpamDone is called here instead.
        deleting?.dispose()
        onSpamDone()
    }

    private fun onSpamDone() {
        vc?.hideMsgMarkAsSpamProgress()
        // The end of a spam job also runs the end of a delete: unlock, hide its progress and
        // reload.
        onDeleteDone()
    }

    private fun onDeleteDone() {
        deleting = null
        vc?.hideMsgDeleteProgress()
        // Reloads from the engine, so removed messages drop out of the rows.
        load()
    }

    /**
     * True when msgs cover every loaded message; extra ids don't matter, and an empty history
     * gives true.
     */
    fun isWholeDialog(msgs: Collection<Msg>) = msgs.map { it.localId }.containsAll(state.history.list.map { it.localId })

    /** Nothing of the dialog is left: the list shows its empty state. */
    fun onDialogErased(forAll: Boolean) = load()

    // Taps

    fun openAttach(attach: Attach) {
        // Scans the history for the user message holding this attachment, and returns if there is
        // none.
        val msg = state.history.list.firstOrNull { (it as? MsgFromUser)?.attachList?.contains(attach) == true } ?: return
        if (attach is AttachImage) {
            val images = (msg as MsgFromUser).attachList.filterIsInstance<AttachImage>()
            // The index counts only the message's images: with a document, image A and image B
            // attached, a tap on B gives 1.
            callback?.onImageClick(attach.images, msg, images.indexOf(attach))
        }
    }

    fun onNestedAttachClick(msg: Msg, content: WithUserContent, attach: Attach) {
        // Same index rule, over the images of the nested content.
        if (attach is AttachImage) callback?.onImageClick(attach.images, msg, content.attachList.filterIsInstance<AttachImage>().indexOf(attach))
    }

    /**
     * Scrolls to the forwarded message by its vkId.
     */
    fun onNestedMsgClick(msg: Msg, nested: NestedMsg) = vc?.scrollToMsg(com.vk.im.engine.models.messages.MsgIdType.VK_ID, nested.vkId, true)

    fun onStickerClick(msg: Msg, sticker: Sticker) = Unit

    fun onMsgReplyClick() = Unit

    fun onBottomButtonClick() = vc?.scrollToLastItem(true)

    fun onScrollToMentionClick() = vc?.scrollToMention(true)

    fun onNewMsgsClick() = vc?.scrollToDialog(true)

    fun onScrollTop() = Unit

    fun onScrollEnd() = Unit

    fun onEmptyStateClick() = Unit

    fun onObjectSelected(obj: Any?) = Unit

    fun onMsgsLoaded(msgs: Collection<Msg>, visibility: Map<Msg, MsgListVc.MsgVisibilityInfo>) = Unit

    // Audio: the list marks the track and voice message that play.

    private var audioMsg: Pair<Int, AttachAudioMsg>? = null

    /**
     * Marks the track by the attachment id.
     */
    fun onAudioSelected(msg: WithUserContent, attach: AttachAudio) = vc?.setAudioTrack(AudioTrack(attach.id))

    fun onAudioPlay() = Unit

    fun onAudioProgress(progress: Float) = Unit

    fun onAudioMsgSelected(msg: WithUserContent, attach: AttachAudioMsg) {
        // Remembers the message whose voice message is selected; content that is not a Msg leaves
        // the earlier choice as it was.
        audioMsg = ((msg as? Msg)?.localId ?: return) to attach
        // Resets the message's shown progress to 0.
        vc?.setPlayProgress(audioMsg!!.first, true, false, 0f)
    }

    fun onNestedAudioMsgClick(msg: Msg, attach: AttachAudioMsg) {
        // Ignored when the message carries no user content.
        onAudioMsgSelected(msg as? WithUserContent ?: return, attach)
    }

    fun onAudioMsgPlay() {
        audioMsg?.let { vc?.setPlayProgress(it.first, true, false, 0f) }
    }

    /** A tap on a voice message: plays it, with the message's other voice messages as the tracks, or toggles it. */
    fun toggleAudioMsg(content: WithUserContent, attach: AttachAudioMsg) {
        val src = PlayerActionSources.MSG_LIST
        val player = AudioMsgPlayer.instance
        // A tap on the current track only toggles between play and pause.
        if (player.currentTrack?.localId == attach.localId) return player.togglePlayback(src)
        // The sender's name in the nominative case; empty when the content is not a Msg.
        val author = (content as? Msg)?.let { DisplayNameFormatter().format(it.from, ProfilesSimpleInfo(engine.users), UserNameCase.NOM) }.orEmpty()
        // The playlist becomes every voice message collected from this content, each one a track
        // of this dialog with the same author.
        player.setTracks(src, content.collectAttaches(AttachAudioMsg::class.java, true).map { AudioMsgUtils.toTrack(it, dialogId, author) })
        player.setCurrentTrack(src, AudioMsgUtils.toTrack(attach, dialogId, author))
        // The tracks and the current track are set before toggling, so playback starts on the
        // tapped one.
        player.togglePlayback(src)
    }

    fun onAudioMsgProgress(progress: Float) {
        // Progress goes to the remembered message; nothing happens until one has been selected.
        audioMsg?.let { vc?.setPlayProgress(it.first, true, false, progress) }
    }

    private companion object {
        /**
         * Handed to Config as the load limit.
         */
        const val MSGS_LIMIT = 50
        /**
         * The actions for a single user message; onMsgLongClick adds SPAM or EDIT to them.
         */
        val SINGLE_ACTIONS = listOf(MsgAction.REPLY, MsgAction.FORWARD, MsgAction.COPY, MsgAction.DELETE)
        val MANY_ACTIONS = listOf(MsgAction.FORWARD, MsgAction.DELETE)
    }
}
