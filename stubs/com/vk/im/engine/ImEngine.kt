/*
 * Stand-in for the messenger engine, whose storage, long poll and job queue would outgrow all its
 * callers: it keeps dialogs, messages and users in memory, fills them through the engine's own API
 * commands (the long-poll history, then users.get for the users that the history lacks), and runs
 * the commands that the UI submits against that memory, one at a time.
 */
package com.vk.im.engine

import android.util.SparseArray
import com.vk.api.sdk.VKApiManager
import com.vk.bridges.AuthBridge
import com.vk.core.extensions.addAll
import com.vk.core.extensions.values
import com.vk.im.engine.commands.ImEngineCmd
import com.vk.im.engine.commands.dialogs.ChatsConversationCmd
import com.vk.im.engine.internal.f.e.ExecuteImGetLongPollHistoryExtendedApiCmd
import com.vk.im.engine.internal.f.h.UsersGetByIdApiCmd
import com.vk.im.engine.models.ImBgSyncState
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.lp.LpEvent
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatCreate
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.messages.MsgCounters
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.log.L
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import io.reactivex.schedulers.Schedulers
import java.util.UUID

class ImEngine(val manager: VKApiManager, private val lang: String = "en") {

    /** Dialogs by id, messages by local id, users by id. */
    val dialogs = LinkedHashMap<Int, Dialog>()
    val msgs = SparseArray<Msg>()
    val users = SparseArray<User>()

    var pts = 1L
        private set
    var counters = MsgCounters(0)
        private set
    /** Connected once a sync has gone through. */
    var bgSyncState = ImBgSyncState.CONNECTING
        private set
    private val deviceId = UUID.randomUUID().toString()

    /** Gets what came since the engine's pts, then the users that it names and that the response lacked. */
    @Synchronized
    fun sync() {
        val response = ExecuteImGetLongPollHistoryExtendedApiCmd.Builder()
                .setPts(pts)
                .setEventsLimit(EVENTS_LIMIT)
                .setMessagesLimit(MSGS_LIMIT)
                .setDeviceId(deviceId)
                .setLang(lang)
                .setFull(true)
                .build()
                .execute(manager)
        users.addAll(response.users)
        for (i in 0 until response.messages.size()) {
            val msg = response.messages.valueAt(i)
            msgs.put(msg.localId, msg)
            val dialog = dialogs.getOrPut(msg.dialogId) { Dialog(msg.dialogId) }
            if (msg.localId > dialog.lastMsgLocalId) dialog.lastMsgLocalId = msg.localId
            if (msg is MsgChatCreate) dialog.title = msg.title
            if (msg is MsgChatTitleUpdate) dialog.title = msg.title
        }
        // the chats' titles and members from their conversation data, where the API gives them
        ChatsConversationCmd(response.messages.values().map { it.dialogId }.filter { it >= Dialog.CHAT_ID_OFFSET }.distinct()).onExecute(this)
        val unreadIn = response.events.filterIsInstance<LpEvent.MsgNew>()
                .filter { it.flags and FLAG_UNREAD != 0 && it.flags and FLAG_OUTBOX == 0 }
        unreadIn.forEach { dialogs[it.peerId]?.let { d -> d.countUnread = d.countUnread + 1 } }
        keepUnreadMentions(unreadIn)
        pts = maxOf(pts, response.lpNewPts)
        counters = response.counters

        val members = dialogs.values.flatMap { it.memberIds }
        val missing = (userIdsOf(response.messages) + members).distinct().filter { users.indexOfKey(it) < 0 }
        users.addAll(UsersGetByIdApiCmd(IntArrayList(missing), lang, false).execute(manager))
        bgSyncState = ImBgSyncState.CONNECTED
        notifyChanged(this)
    }

    // What the screens that show the engine's memory listen to: each change, with what caused it
    private val changes = PublishSubject.create<Any>().toSerialized()

    fun observeChanges(): Observable<Any> = changes

    fun notifyChanged(cause: Any) = changes.onNext(cause)

    /** Of the new unread incoming messages [unreadIn], those whose text names the signed-in user (`[id<user>|…]`) are the dialogs' unread mentions. */
    private fun keepUnreadMentions(unreadIn: List<LpEvent.MsgNew>) {
        val mention = "[id${AuthBridge.get().currentUserId()}|"
        unreadIn.filter { (msgs.get(it.msgId) as? WithUserContent)?.text?.contains(mention) == true }
                .forEach { dialogs[it.peerId]?.unreadMentions?.let { list -> if (it.msgId !in list) list += it.msgId } }
    }

    /** The users that the messages come from, are sent to, forward or name. */
    private fun userIdsOf(messages: SparseArray<Msg>): List<Int> {
        val members = messages.values().flatMap { msg ->
            listOfNotNull(msg.from, (msg as? MsgChatMemberKick)?.member, (msg as? MsgChatMemberInvite)?.member) +
                    ((msg as? WithUserContent)?.nestedList.orEmpty().flatMap { nestedSenders(it) })
        }
        val peers = messages.values().map { it.dialogId }.filter { it in 1 until Dialog.CHAT_ID_OFFSET }
        return (members.filter { it.type == MemberType.USER }.map { it.id } + peers).distinct()
    }

    private fun nestedSenders(nested: NestedMsg): List<Member> =
            listOf(nested.from) + nested.nestedList.flatMap { nestedSenders(it) }

    /** Runs [cmd] on the calling thread. */
    fun <T> submit(cmd: ImEngineCmd<T>): T = synchronized(this) { cmd.onExecute(this) }

    /** Runs [cmd] on a background thread; [changer] names who asked. */
    fun <T> submitSingle(changer: Any?, cmd: ImEngineCmd<T>): Single<T> =
            Single.fromCallable { submit(cmd) }.subscribeOn(Schedulers.io())

    /** Runs [cmd] on a background thread, for its effect alone; a failure is logged. */
    fun submitCommand(cmd: ImEngineCmd<*>) {
        submitSingle(null, cmd).subscribe({}, { L.logError(it) })
    }

    companion object {
        const val EVENTS_LIMIT = 1000
        const val MSGS_LIMIT = 200
        const val FLAG_UNREAD = 1
        const val FLAG_OUTBOX = 2

        /** The program's engine; the start creates and fills it. */
        @JvmStatic
        lateinit var instance: ImEngine
    }
}
