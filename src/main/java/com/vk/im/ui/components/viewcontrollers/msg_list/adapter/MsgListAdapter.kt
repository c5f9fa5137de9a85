/*
 * Feeds a RecyclerView message list from an AdapterEntryList and gives each row a stable id.
 * Setters keep dialog, member, theme, listener and counter state in fields. onBindViewHolder
 * copies that state into the holder's own VhBindArgs, then registers the holder in holderRegistry.
 * The holder stays registered until it is recycled or the adapter is detached. Changes that every
 * row depends on call notifyDataSetChanged, usually only when the value differs. Live changes such
 * as audio, stickers, upload counts and profiles are pushed straight to the registered holders
 * without a rebind pass. setEntries swaps the list and then sends either a diff or a full refresh.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.FloatRange
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.viewpool.VkViewPoolProvider
import com.vk.im.engine.stickers.StickersAnimationLoader
import com.vk.im.engine.models.ImBgSyncState
import com.vk.im.engine.models.ImExperimentsProvider
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesIdsBundle
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogTheme
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.utils.collection.IntCollectionExt
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhDate
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.playback.autoplay.VideoAutoPlayer
import com.vk.im.ui.utils.ViewHolderRegistry
import com.vk.im.ui.views.image_zhukov.ZhukovVhPool
import com.vk.im.ui.views.span.OnSpanClickListener
import com.vk.im.ui.views.span.OnSpanLongPressListener
import com.vk.im.ui.views.sticker.StickerAnimationState
import com.vk.log.L

class MsgListAdapter(inflater: LayoutInflater, pool: VkViewPoolProvider, parentPool: VkViewPoolProvider) : RecyclerView.Adapter<VhBase>(), VideoAutoPlayer.Listener {
    /**
     * Built in init from the inflater and the pools; onCreateViewHolder hands every view type to
     * it.
     */
    private val vhInstanceFactory: VhInstanceFactory
    private val vhIdFactory = VhIdFactory()
    /**
     * Holds the holders that are bound right now. Every push-update method loops over this
     * registry, so a holder that is not registered gets no live updates.
     */
    private val holderRegistry = ViewHolderRegistry<VhBase>()
    private var member = Member()
    private var entryList = AdapterEntryList()
    private var profilesInfo = ProfilesSimpleInfo()
    private var readPosition = 0
    private var dialog: Dialog? = null
    private var dialogTheme = DialogTheme.getDefault()
    private var unreadCount = 0
    private var hasUnread = false
    private var msgIdType: MsgIdType? = null
    /**
     * Together with a null msgIdType, -1 is the "no target message" state. Both values are copied
     * into every row's args at bind time.
     */
    private var msgIdValue = -1
    private var itemIds = IntCollectionExt.intSetOf()
    /**
     * Upload counters keyed by message id. refreshHoldersCounts reads them for partial updates,
     * and onBindViewHolder passes them to rows in full.
     */
    private var uploadProgress = SparseIntArray()
    private var uploadTotal = SparseIntArray()
    private var audioTrack: AudioTrack? = null
    /**
     * One instance is kept and changed in place by updateAudioInfo. Bound rows receive this same
     * reference in their args.
     */
    private var audioMsgInfo = AudioMsgInfo()
    private var stickerState = StickerAnimationState.PLAY
    private var bgSyncState = ImBgSyncState.CONNECTED
    private var callback: MsgListAdapterCallback? = null
    private var experimentsProvider = ImExperimentsProvider.getDefault()
    private var stickersLoader: StickersAnimationLoader? = null
    private var dialogId = 0L
    private var spanClickListener: OnSpanClickListener? = null
    private var spanLongPressListener: OnSpanLongPressListener? = null
    private var selectionEnabled = false
    private var scrollLocked = false
    private var swipeEnabled = true
    private var videoAutoPlayer: VideoAutoPlayer? = null
    private val zhukovPool: ZhukovVhPool

    /**
     * Uses getItem, so a position without an entry yields null rather than an exception.
     */
    override fun getAttach(position: Int): Attach? {
        val item: AdapterEntry? = getItem(position)
        return if (item != null) item.attach else null
    }

    val lastPosition: Int
        get() = entryList.lastPosition()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VhBase {
        return vhInstanceFactory.createViewHolder(parent, viewType)
    }

    /**
     * Emptying the registry stops later push-updates from reaching holders of a list the adapter
     * no longer serves.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        holderRegistry.clear()
    }

    /**
     * Refreshes only date rows that are on screen, instead of the whole list. A holder with
     * NO_POSITION is skipped because notifyItemChanged needs a real position.
     */
    fun notifyDateItems() {
        for (holder in holderRegistry.getHolders()) {
            if (holder is VhDate) {
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    notifyItemChanged(pos)
                }
            }
        }
    }

    /**
     * Asks every bound holder to redraw from the args it already has, without going through
     * onBindViewHolder.
     */
    fun rebindHolders() {
        for (holder in holderRegistry.getHolders()) {
            holder.rebind()
        }
    }

    fun updateHoldersStickerState() {
        for (holder in holderRegistry.getHolders()) {
            holder.updateStickerState(stickerState)
        }
    }

    fun getEntryIdAt(position: Int): Long? {
        val entry: AdapterEntry? = entryList.getOrNull(position)
        return entry?.id
    }

    fun isEntryAt(position: Int): Boolean {
        return entryList.isEntryAt(position)
    }

    fun refreshHolders(stateChangedMsgId: Int) {
        for (holder in holderRegistry.getHolders()) {
            holder.refresh(stateChangedMsgId)
        }
    }

    /**
     * Missing ids fall back to progress 0 and total 1. A message with no recorded upload is
     * therefore reported as 0 of 1, never with a total of 0.
     */
    fun refreshHoldersCounts(msgId: Int) {
        val progress = uploadProgress.get(msgId, 0)
        val total = uploadTotal.get(msgId, 1)
        for (holder in holderRegistry.getHolders()) {
            holder.refreshCounts(msgId, progress, total)
        }
    }

    fun refreshHoldersState(stateChangedMsgId: Int) {
        for (holder in holderRegistry.getHolders()) {
            holder.refreshState(stateChangedMsgId)
        }
    }

    /**
     * Scans from the last position down to 0 and compares getItemId at each step, which costs O(n)
     * id computations. The match nearest the end wins.
     */
    fun findPositionByItemId(itemId: Long): Int {
        for (i in itemCount - 1 downTo 0) {
            if (itemId == getItemId(i)) return i
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * Compares the new dialog's theme, unread flag and unread count with the cached values, and
     * refreshes the whole list for each one that changed. For example, if hasUnread goes from
     * false to true and the count from 0 to 3 with the same theme, notifyDataSetChanged runs
     * twice. dialog and readPosition are stored without a refresh of their own, so they only reach
     * rows on the next bind.
     */
    fun bindDialog(
        readPosition: Int,
        dialog: Dialog?
    ) {
        this.dialog = dialog
        this.readPosition = readPosition
        // With no dialog, unread state is reset and the list is always refreshed.
        if (dialog == null) {
            hasUnread = false
            unreadCount = 0
            notifyDataSetChanged()
        } else {
            // The cached dialogTheme only serves to detect a change here; onBindViewHolder takes
            // the theme from the dialog itself.
            if (dialogTheme != dialog.getTheme()) {
                dialogTheme = dialog.getTheme()
                notifyDataSetChanged()
            }
            val newHasUnread: Boolean = dialog.hasUnread()
            if (hasUnread != newHasUnread) {
                hasUnread = newHasUnread
                notifyDataSetChanged()
            }
            if (unreadCount != dialog.getUnreadCount()) {
                unreadCount = dialog.getUnreadCount()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Finds bound holders at the given position. A holder at that position that is not a VhDate is
     * skipped through continue.
     */
    fun setDateVisible(position: Int, visible: Boolean) {
        for (holder in holderRegistry.getHolders()) {
            if (holder.adapterPosition == position) {
                val vh: VhDate = holder as? VhDate ?: continue
                vh.setVisible(visible)
            }
        }
    }

    fun updateAudioInfo(
        position: Int,
        isPlaying: Boolean,
        isPaused: Boolean,
        @FloatRange(from = 0.0, to = 1.0) progress: Float
    ) {
        audioMsgInfo.setPosition(position)
        audioMsgInfo.setPlaying(isPlaying)
        audioMsgInfo.setPaused(isPaused)
        audioMsgInfo.setProgress(progress)
        for (holder in holderRegistry.getHolders()) {
            holder.updateAudioMsgInfo(audioMsgInfo)
        }
    }

    fun setCounters(
        uploadProgress: SparseIntArray,
        uploadTotal: SparseIntArray
    ) {
        // Replacing either array refreshes the whole list.
        if (this.uploadTotal != uploadTotal || this.uploadProgress != uploadProgress) {
            this.uploadProgress = uploadProgress
            this.uploadTotal = uploadTotal
            notifyDataSetChanged()
        }
    }

    fun setStickersLoader(loader: StickersAnimationLoader?) {
        stickersLoader = loader
    }

    /**
     * Writes the state into each bound holder's args and rebinds it in place, so no notify call is
     * needed.
     */
    fun setBgSyncState(syncState: ImBgSyncState) {
        bgSyncState = syncState
        for (holder in holderRegistry.getHolders()) {
            holder.bindArgs.bgSyncState = bgSyncState
            holder.rebind()
        }
    }

    fun setExperimentsProvider(experimentsProvider: ImExperimentsProvider) {
        if (this.experimentsProvider != experimentsProvider) {
            this.experimentsProvider = experimentsProvider
            notifyDataSetChanged()
        }
    }

    fun setMember(member: Member) {
        if (this.member != member) {
            this.member = member
            notifyDataSetChanged()
        }
    }

    /**
     * Reuses the profilesInfo already stored by setMembers, so fresh profile data must be set
     * through that method first. Each bound holder is then told about every id in the four
     * categories.
     */
    fun setProfilesIds(ids: ProfilesIdsBundle) {
        for (holder in holderRegistry.getHolders()) {
            val args: VhBindArgs = holder.bindArgs
            val profiles = profilesInfo
            args.profilesInfo = profiles
            ids.userIds().forEach { id -> holder.onUserUpdated(profiles, id) }
            ids.contactIds().forEach { id -> holder.onContactUpdated(profiles, id) }
            ids.emailIds().forEach { id -> holder.onEmailUpdated(profiles, id) }
            ids.groupIds().forEach { id -> holder.onGroupUpdated(profiles, id) }
        }
    }

    /**
     * The stored info is what later binds and setProfilesIds use. Each bound holder gets one
     * onProfileUpdated call per profile, so the work grows with holders times profiles.
     */
    fun setMembers(profilesInfo: ProfilesSimpleInfo) {
        this.profilesInfo = profilesInfo
        for (holder in holderRegistry.getHolders()) {
            holder.bindArgs.profilesInfo = profilesInfo
            profilesInfo.forEachProfile { profile -> holder.onProfileUpdated(profile) }
        }
    }

    fun updateMsg(msg: Msg, position: Int) {
        // Only message holders that are bound and already show an equal message are updated, at
        // the position given by the caller.
        for (vh in holderRegistry.getHolders()) {
            if (vh is VhMsg) {
                if (vh.getMsg() == msg && vh.isBound()) {
                    vh.updateMsg(msg, position)
                }
            }
        }
    }

    fun setMsgId(msgIdType: MsgIdType?, msgIdValue: Int) {
        if (this.msgIdType !== msgIdType || this.msgIdValue != msgIdValue) {
            this.msgIdType = msgIdType
            this.msgIdValue = msgIdValue
            notifyDataSetChanged()
        }
    }

    fun setItemIds(itemIds: IntSet) {
        if (this.itemIds != itemIds) {
            this.itemIds = itemIds
            notifyDataSetChanged()
        }
    }

    /**
     * Always refreshes, even when the same callback is set again, because every row keeps its own
     * reference in its args.
     */
    fun setCallback(callback: MsgListAdapterCallback?) {
        this.callback = callback
        notifyDataSetChanged()
    }

    /**
     * Fills the holder's args with all current adapter state, binds, and only then registers the
     * holder for push-updates.
     */
    override fun onBindViewHolder(
        vh: VhBase,
        position: Int
    ) {
        val args: VhBindArgs = vh.bindArgs
        // Neighbour entries are read with getOrNull, so the first row gets no previous entry and
        // the last row gets no next entry. The row's own entry uses get, so the position must be
        // valid.
        args.prevEntry = entryList.getOrNull(position - 1)
        args.entry = entryList.get(position)
        args.nextEntry = entryList.getOrNull(position + 1)
        args.readPosition = readPosition
        args.dialog = dialog
        args.dialogTheme = dialog?.getTheme() ?: DialogTheme.getDefault()
        args.bgSyncState = bgSyncState
        args.member = member
        args.profilesInfo = profilesInfo
        args.unreadCount = unreadCount
        args.hasUnread = hasUnread
        args.dialogId = dialogId
        args.experimentsProvider = experimentsProvider
        args.adapterPosition = vh.adapterPosition
        // Computed here once so rows do not have to check the set themselves.
        args.hasItemIds = itemIds.isNotEmpty()
        args.itemIds = itemIds
        args.uploadProgress = uploadProgress
        args.uploadTotal = uploadTotal
        args.audioTrack = audioTrack
        args.audioMsgInfo = audioMsgInfo
        args.stickerState = stickerState
        args.stickersLoader = stickersLoader
        args.msgIdType = msgIdType
        args.msgIdValue = msgIdValue
        args.spanClickListener = spanClickListener
        args.spanLongPressListener = spanLongPressListener
        args.callback = callback
        args.videoAutoPlayer = videoAutoPlayer
        args.selectionEnabled = selectionEnabled
        args.scrollLocked = scrollLocked
        args.swipeEnabled = swipeEnabled
        vh.bind(args)
        holderRegistry.add(vh)
    }

    /**
     * The new list must be stored before updates are sent, because dispatchUpdatesTo makes
     * RecyclerView query getItemCount, getItemId and view types against it. The diff result has to
     * describe the change from the previous list to this one.
     */
    fun setEntries(entries: AdapterEntryList, diffResult: DiffUtil.DiffResult? = null) {
        entryList = entries
        if (diffResult != null) {
            diffResult.dispatchUpdatesTo(this)
        } else {
            notifyDataSetChanged()
        }
    }

    fun setAudioTrack(audioTrack: AudioTrack?) {
        this.audioTrack = audioTrack
        for (holder in holderRegistry.getHolders()) {
            holder.updateAudioTrack(audioTrack)
        }
    }

    /**
     * Only stored; rows receive the player at their next bind.
     */
    fun setVideoAutoPlayer(videoAutoPlayer: VideoAutoPlayer?) {
        this.videoAutoPlayer = videoAutoPlayer
    }

    fun setSpanClickListener(spanClickListener: OnSpanClickListener?) {
        this.spanClickListener = spanClickListener
        notifyDataSetChanged()
    }

    fun setSpanLongPressListener(spanLongPressListener: OnSpanLongPressListener?) {
        this.spanLongPressListener = spanLongPressListener
        notifyDataSetChanged()
    }

    fun setStickerState(stickerState: StickerAnimationState) {
        // Unchanged state is ignored. A change is pushed to bound holders directly, without a
        // notify.
        if (this.stickerState !== stickerState) {
            this.stickerState = stickerState
            for (holder in holderRegistry.getHolders()) {
                holder.updateStickerState(stickerState)
            }
        }
    }

    override fun onFailedToRecycleView(holder: VhBase): Boolean {
        // Logs the holder and then leaves the decision to the default behaviour.
        L.e("MsgListAdapter#onFailedToRecycleView: $holder")
        return super.onFailedToRecycleView(holder)
    }

    fun setDialogId(dialogId: Long) {
        if (this.dialogId != dialogId) {
            this.dialogId = dialogId
            notifyDataSetChanged()
        }
    }

    /**
     * Unbinds and deregisters the holder, so push-updates no longer reach views that are waiting
     * for reuse.
     */
    override fun onViewRecycled(vh: VhBase) {
        vh.unbind()
        holderRegistry.remove(vh)
    }

    fun setScrollLocked(scrollLocked: Boolean) {
        if (this.scrollLocked != scrollLocked) {
            this.scrollLocked = scrollLocked
            notifyDataSetChanged()
        }
    }

    fun setSelectionEnabled(enabled: Boolean) {
        if (selectionEnabled != enabled) {
            selectionEnabled = enabled
            notifyDataSetChanged()
        }
    }

    fun getItem(position: Int): AdapterEntry? {
        return entryList.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return entryList.size()
    }

    /**
     * With stable ids on, RecyclerView matches rows across changes by this value, which
     * vhIdFactory derives from the list and the position.
     */
    override fun getItemId(position: Int): Long {
        return vhIdFactory.createId(entryList, position)
    }

    /**
     * The entry's view type is what vhInstanceFactory receives in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return entryList.get(position).viewType
    }

    fun getMember(): Member {
        return member
    }

    fun getDialogId(): Long {
        return dialogId
    }

    val lastEntry: AdapterEntry?
        get() = entryList.lastEntry()

    val lastItemId: Long
        get() = getItemId(entryList.lastPosition())

    fun setSwipeEnabled(enabled: Boolean) {
        if (swipeEnabled != enabled) {
            swipeEnabled = enabled
            notifyDataSetChanged()
        }
    }

    /** The position of the first unread message that mentions the user, or -1. */
    fun findMentionPosition(): Int {
        val mentions = dialog?.getUnreadMentions() ?: return -1
        // Walks the rows from the top. A row whose entry has no message cannot match an unread
        // mention.
        return (0 until itemCount).firstOrNull { entryList.get(it).msg?.localId in mentions } ?: -1
    }

    fun isSelectionEnabled(): Boolean {
        return selectionEnabled
    }

    init {
        // Has to be set before the adapter is attached; getItemId supplies the ids. zhukovPool is
        // created first because the factory takes it.
        setHasStableIds(true)
        zhukovPool = ZhukovVhPool()
        vhInstanceFactory = VhInstanceFactory(inflater.context, inflater, zhukovPool, pool, parentPool)
    }
}
