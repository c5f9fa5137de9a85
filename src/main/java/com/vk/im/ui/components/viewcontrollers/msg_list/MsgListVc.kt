/*
 * Drives the chat message list: it inflates the list layout, wires a RecyclerView to a
 * MsgListAdapter with padding and item decorations, scroll listeners and helper controllers, and
 * forwards most setters straight to the adapter. History enters through setHistory, which either
 * schedules a delayed progress state, shows the empty view or applies new entries. The stored
 * entries then back position lookups, the url provider and the scroll button callbacks. After
 * entries change or scrolling stops, a visible-range pass on the handler reports the last visible
 * message, the visible messages and preload requests to MsgListVcCallback. resume and pause add
 * and remove scroll listeners and switch the sticky date, stickers, video and url cache, and
 * scroll calls remember a ScrollParams anchor until the user drags.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.SystemClock
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.FloatRange
import androidx.annotation.Px
import androidx.annotation.UiThread
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.RecycledViewPool
import com.vk.core.concurrent.ConcurrentExt
import com.vk.core.extensions.setMarginTop
import com.vk.core.extensions.showAnimated
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.resolveColor
import com.vk.core.util.getDrawableCompat
import com.vk.extensions.doAfterLayout
import com.vk.extensions.setVisible
import com.vk.im.engine.stickers.StickersAnimationLoader
import com.vk.im.engine.controllers.WebUrlCacheController
import com.vk.im.engine.internal.causation.WithCause
import com.vk.im.engine.internal.causation.produceCause
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.ImBgSyncState
import com.vk.im.engine.models.ImExperimentsProvider
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesIdsBundle
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.WithCacheUrl
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.ui.R
import com.vk.im.ui.ImUiModule
import com.vk.im.ui.ImUiResources
import com.vk.im.ui.provideDefaultModule
import com.vk.im.ui.components.common.MsgAction
import com.vk.im.ui.components.common.NotifyId
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.VhBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.controllers.LabelControllerImpl
import com.vk.im.ui.components.viewcontrollers.msg_list.controllers.ListControllerImpl
import com.vk.im.ui.components.viewcontrollers.msg_list.controllers.StickyDateController
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.components.viewcontrollers.msg_list.scroll.ScrollToBottomAnimator
import com.vk.im.ui.components.viewcontrollers.msg_list.scroll.ScrollToBottomController
import com.vk.im.ui.components.viewcontrollers.msg_list.scroll.ScrollToMentionAnimator
import com.vk.im.ui.components.viewcontrollers.msg_list.scroll.ScrollToMentionController
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.media.video.VideoAutoPlayer
import com.vk.im.ui.reporters.MsgActionReporter
import com.vk.im.ui.utils.TimeChangeReceiver
import com.vk.im.ui.utils.recyclerview.FakePaddingDecoration
import com.vk.im.ui.utils.recyclerview.HideKeyboardVerticalScrollListener
import com.vk.im.ui.utils.recyclerview.LinearLayoutManagerScrollHelper
import com.vk.im.ui.utils.recyclerview.OnVisibleRangeChangedScrollListener
import com.vk.im.ui.views.ScrollToBottomView
import com.vk.im.ui.views.span.OnSpanClickListener
import com.vk.im.ui.views.span.OnSpanLongPressListener
import com.vk.im.ui.views.sticker.StickerAnimationState
import com.vk.metrics.eventtracking.VkTracker
import com.vk.navigation.ActivityLauncher

/**
 * Meant for the main thread. bottomEnabled and swipeToReplyEnabled are read in init to decide
 * whether the scroll-to-bottom controller and the swipe helper get attached at all, and
 * setupDestroy reads them again to detach the same pieces; pool and player are optional instances
 * supplied by the caller.
 */
@UiThread
class MsgListVc(
    inflater: LayoutInflater,
    group: ViewGroup,
    pool: RecycledViewPool? = null,
    player: VideoAutoPlayer? = null,
    private val activityLauncher: ActivityLauncher,
    private val bottomEnabled: Boolean,
    private val mentionEnabled: Boolean,
    private val swipeToReplyEnabled: Boolean,
    private val experimentsProvider: ImExperimentsProvider,
    module: ImUiModule = provideDefaultModule()
) {

    // Fields

    private val context: Context = group.context
    /**
     * A Handler built without a looper is bound to the creating thread's looper; delayed work is
     * posted under the companion tokens so each kind of work can be removed on its own.
     */
    private val handler = Handler()

    // Etc.

    private val timeChangeReceiver = TimeChangeReceiver(context) {
        // Re-renders the date items after a system time change; the receiver is registered at the
        // end of init and unregistered in destroy.
        invalidateDate()
    }

    // Views

    private val view: View = inflater.inflate(R.layout.vkim_msg_list, group, false)!!
    /**
     * Inflated with attachToRoot false, so the owner must add getView() to its own hierarchy.
     */
    private val recyclerView: RecyclerView = view.findViewById(R.id.list)
    private val progressView: View = view.findViewById(R.id.progress)
    private val emptyView: View = view.findViewById(R.id.empty)
    private val emptyTitle: TextView = view.findViewById(R.id.empty_title)
    private val emptySubtitle: TextView = view.findViewById(R.id.empty_subtitle)
    private val emptyChatIcon: ImageView = view.findViewById(R.id.empty_chat_icon)
    private val stickyDateView: TextView = view.findViewById(R.id.msg_list_sticky_date)
    private val scrollToBottomView: ScrollToBottomView = view.findViewById(R.id.scroll_to_bottom)
    private val scrollToMentionView: ScrollToBottomView = view.findViewById(R.id.scroll_to_mention)

    // Main

    private val adapter = MsgListAdapter(
        inflater,
        module.getAdapterDependencies().getMsgRenderProvider(),
        module.getAdapterDependencies().getAttachRenderProvider()
    )
    /**
     * A vertical, non-reversed manager; whether items stack from the bottom is set separately
     * through setLayoutReversed.
     */
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    /**
     * Starts with only a 12dp bottom padding; the top value is later set by
     * setItemDecorationPadding to 4dp plus the requested top padding.
     */
    private val fakePaddingDecoration = FakePaddingDecoration(0, 0, 0, Screen.dp(12))
    private val itemDecoration = ItemDecorationImpl(adapter, context)

    // Extra

    private val swipeToReplyCallback = SwipeToReplyItemTouchCallback(context) {
        // The swiped holder is cast to VhMsg and its msg is required, so the helper assumes only
        // message holders can be swiped; the reply goes to callback as MsgAction.REPLY.
        VkTracker.logEvent("messages_reply_swipe")
        callback?.onMsgAction(MsgAction.REPLY, (it as VhMsg).msg!!)
    }
    /**
     * Attached to the list in init only when swipeToReplyEnabled is set, and detached in
     * setupDestroy under the same condition.
     */
    private val itemTouchHelper = ItemTouchHelper(swipeToReplyCallback)
    /**
     * Added to the list in resume and removed in pause, so scroll-driven range reports only happen
     * while resumed.
     */
    private val visibleRangeListener = VisibleRangeScrollListener()
    private val hideKeyboardVerticalScrollListener = HideKeyboardVerticalScrollListener(context, true, false) {
        callback?.onHideKeyboard(it)
    }
    /**
     * Added and removed together with the visible-range listener in resume and pause.
     */
    private val stickerPauseListener = StickerAnimationPauseScrollListener(this)
    /**
     * Unlike the listeners above, this one is added once in init and stays for the whole life of
     * the list.
     */
    private val scrollStateListener = ScrollStateListener()

    /**
     * Anchor of the last programmatic scroll (item id and offset). Every scroll method sets it, a
     * user drag clears it, and findTopScrollParams and isAtBottom prefer it over the laid-out
     * views while it is set.
     */
    private var scrollParams: ScrollParams? = null

    // Controllers

    private val labelController = LabelControllerImpl(view)
    private val listController = ListControllerImpl(recyclerView, layoutManager, adapter)

    private val stickyDate = StickyDateController(recyclerView, labelController, listController)
    private val scrollHelper = LinearLayoutManagerScrollHelper(recyclerView, speed = LinearLayoutManagerScrollHelper.Speed.FAST)
    /**
     * Offset of 100dp passed to scrollHelper and stored in ScrollParams for scrolls to the dialog,
     * a mention or a message.
     */
    private val scrollToBottomThreshold = Screen.dp(100)
    /**
     * Its callbacks read unread counts, entries and isAttached from this controller; it is
     * attached to the list only when bottomEnabled.
     */
    private val scrollToBottom = ScrollToBottomController(
        view = scrollToBottomView,
        animator = ScrollToBottomAnimator(scrollToBottomView),
        callbacks = ScrollToBottomCallbacks()
    )
    private val scrollToMention = ScrollToMentionController(
        view = scrollToMentionView,
        animator = ScrollToMentionAnimator(scrollToMentionView),
        callbacks = ScrollToMentionCallbacks()
    )

    // Popups

    private val popup = PopupVc(context)

    // Etc.

    private var isResumed = false

    /**
     * Set by bindDialog; used for unread counts, for the empty subtitle and by scrollToDialog,
     * which requires it to be non-null.
     */
    private var dialog: Dialog? = null

    /**
     * The list most recently handed to the adapter; loading and empty states replace it with a
     * fresh empty list, so lookups by position only hold while it matches what the adapter shows.
     */
    private var entries = AdapterEntryList()
    /**
     * Current top padding in px; setTopPadding compares against it and does nothing when the value
     * is unchanged.
     */
    private var stickyDatePadding = 0

    /**
     * Requested state only; the sticky date is actually enabled when this is set and the list is
     * resumed.
     */
    private var isStickyDateEnabled = false

    /**
     * Combined with stickerPaused in updateStickerState, where a disabled state wins over a paused
     * one.
     */
    private var stickerEnabled = true
    private var stickerPaused = false

    /**
     * Attached to the list in resume, detached in pause, and its url provider is set to null in
     * destroy.
     */
    private var webUrlCache: WebUrlCacheController? = null

    // Callback

    var isAttached: Boolean = false

    /**
     * Null until setCallback; every notification goes through a safe call and is dropped while
     * null, and postInvalidateMessagesSyncState returns early in that case.
     */
    private var callback: MsgListVcCallback? = null

    private var videoAutoPlayer = player

    /**
     * The layout manager is set before the adapter, item animations are switched off, and the
     * final setHistory(null, null) puts a new list into the loading path, so progress shows after
     * 150 ms unless history arrives first.
     */
    init {
        // Children go back to the view pool when the list detaches from its window, which matters
        // when the pool is shared with other lists.
        layoutManager.recycleChildrenOnDetach = true
        recyclerView.layoutManager = layoutManager
        // Declares that adapter changes never resize the RecyclerView itself, so it can skip
        // relayout of its own bounds on item changes.
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(fakePaddingDecoration)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.addOnScrollListener(scrollStateListener)
        recyclerView.setRecycledViewPool(pool)
        recyclerView.itemAnimator = null
        recyclerView.swapAdapter(adapter, false)
        recyclerView.itemAnimator = null

        adapter.setCallback(AdapterCallbackImpl(this))
        adapter.setExperimentsProvider(experimentsProvider)
        adapter.setVideoAutoPlayer(videoAutoPlayer)

        if (bottomEnabled) {
            scrollToBottom.attach(recyclerView)
        }
        if (swipeToReplyEnabled) {
            itemTouchHelper.attachToRecyclerView(recyclerView)
        }
        // The player is bound to the launcher's context and this list; destroy detaches it and
        // calls onDestroy.
        videoAutoPlayer?.attach(activityLauncher.getContext(), recyclerView)

        // Passing false sets stackFromEnd to true, so a short history sits at the bottom as in a
        // chat.
        setLayoutReversed(false)
        setEmptyTitle(context.getString(ImUiResources.vkim_msg_list_empty))
        setHistory(null, null)
        setTopPadding(stickyDatePadding)
        timeChangeReceiver.register()
    }

    // ## Public API ##

    fun setSelectionEnabled(enabled: Boolean) {
        // Acts only on a real change. Besides the adapter flag, the swipe icon, the sticky date
        // and the empty texts all switch to their bubble-background variants while selection is
        // on.
        if (adapter.isSelectionEnabled() != enabled) {
            // Update adapter
            adapter.setSelectionEnabled(enabled)

            // Update views
            updateSwipeIcon(enabled)
            updateStickyDateBackground(enabled)
            updateEmptyBackground(enabled)
        }
    }

    fun setSwipeEnabled(enabled: Boolean) {
        adapter.setSwipeEnabled(enabled)
    }

    fun setStickerEnabled(enabled: Boolean) {
        stickerEnabled = enabled
        updateStickerState()
    }

    fun setStickerPaused(paused: Boolean) {
        stickerPaused = paused
        updateStickerState()
    }

    /**
     * Applied through updateStickyDateVisibility, which keeps the sticky date off while not
     * resumed; resume reapplies the stored value.
     */
    fun setStickyDateEnabled(enabled: Boolean) {
        isStickyDateEnabled = enabled
        updateStickyDateVisibility()
    }

    fun setEmptyTitleVisible(visible: Boolean) {
        emptyTitle.setVisible(visible)
    }

    fun setEmptySubtitleVisible(visible: Boolean) {
        emptySubtitle.setVisible(visible)
    }

    fun setEmptyChatIconVisible(visible: Boolean) {
        emptyChatIcon.setVisible(visible)
    }

    /**
     * Example: setTopPadding(40) moves the decoration's top padding to Screen.dp(4) + 40, puts a
     * 40px top margin on the sticky date view and invalidates the sticky date; calling it again
     * with 40 is a no-op.
     */
    fun setTopPadding(@Px padding: Int) {
        if (stickyDatePadding != padding) {
            stickyDatePadding = padding
            setItemDecorationPadding(padding)
            setStickyDatePadding(padding)
            updateStickyDate()
        }
    }

    fun setEmptyTitle(text: CharSequence) {
        emptyTitle.text = text
    }

    fun setEmptySubtitle(text: CharSequence) {
        emptySubtitle.text = text
    }

    fun setStickersLoader(loader: StickersAnimationLoader) {
        adapter.setStickersLoader(loader)
    }

    fun setBgSyncState(state: ImBgSyncState) {
        adapter.setBgSyncState(state)
    }

    fun setItemIds(itemIds: IntSet) {
        adapter.setItemIds(itemIds)
    }

    fun setMember(member: Member) {
        adapter.setMember(member)
    }

    fun setAudioTrack(audioTrack: AudioTrack) {
        adapter.setAudioTrack(audioTrack)
    }

    /**
     * The adapter position is taken from entries by local id; the scroll methods treat a negative
     * result as not found, but here the result goes to the adapter as it is.
     */
    fun setPlayProgress(msgLocalId: Int, isPlaying: Boolean, isPaused: Boolean, @FloatRange(from = 0.0, to = 1.0) progress: Float) {
        adapter.updateAudioInfo(entries.findMsgPosition(MsgIdType.LOCAL_ID, msgLocalId), isPlaying, isPaused, progress)
    }

    fun setUploadProgress(progress: SparseIntArray, total: SparseIntArray) {
        adapter.setCounters(progress, total)
    }

    fun setHighlightedMsg(type: MsgIdType, msgId: Int) {
        adapter.setMsgId(type, msgId)
    }

    fun setOnSpanClickListener(listener: OnSpanClickListener) {
        adapter.setSpanClickListener(listener)
    }

    fun setOnSpanLongPressListener(listener: OnSpanLongPressListener) {
        adapter.setSpanLongPressListener(listener)
    }

    /**
     * The installed provider reads from entries, so urls follow whatever list is current; destroy
     * sets the provider back to null.
     */
    fun setWebUrlCacheController(controller: WebUrlCacheController?) {
        webUrlCache = controller
        controller?.setUrlProvider(WebUrlCacheProvider())
    }

    fun invalidateItems() {
        adapter.rebindHolders()
    }

    /**
     * Walks every visible position and keeps only entries that carry a message. The LinkedHashSet
     * keeps top-to-bottom order and drops a message repeated by several entries; with nothing laid
     * out the result is empty.
     */
    fun collectVisibleMsgs(): Collection<Msg> {
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        if (first == -1 || last == -1) return emptyList()

        val visibleMsgs = LinkedHashSet<Msg>()
        for (position in first..last) {
            val entry = adapter.getItem(position) ?: continue
            visibleMsgs += entry.msg ?: continue
        }

        return visibleMsgs
    }

    /**
     * Returns the remembered anchor when one is set. Otherwise it walks from the last visible
     * position upward and returns the first message entry that has a laid-out view, as its item id
     * plus decorated top. Example: positions 10 to 14 visible and 14 not a message gives position
     * 13.
     */
    fun findTopScrollParams(): ScrollParams? {
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        if (first == -1 || last == -1) return null

        val scrollParams = this.scrollParams

        if (scrollParams != null) {
            return scrollParams
        } else {
            for (position in last downTo first) {
                val entry = adapter.getItem(position) ?: continue
                if (!entry.isMsg()) continue

                val itemId = adapter.getItemId(position)
                val view = layoutManager.findViewByPosition(position) ?: continue

                return ScrollParams(itemId, layoutManager.getDecoratedTop(view))
            }
        }

        return null
    }

    /**
     * Scans the attached children in layout order and returns the first non-null view any holder
     * finds for the local id; children without a VhBase holder are skipped.
     */
    fun findHolderView(msgLocalId: Int): View? {
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)

            val holder = recyclerView.findContainingViewHolder(child) as VhBase?

            return holder?.findView(msgLocalId) ?: continue
        }

        return null
    }

    /**
     * Walks visible positions from the bottom up and returns the first message id below msgId.
     * Example: visible ids 48, 49, 50, 51 and msgId 50 checks 51, then 50, then returns 49; it
     * returns -1 when nothing is visible or no id qualifies.
     */
    fun findLastMsgIdBefore(msgId: Int): Int {
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        if (first == -1 || last == -1) return -1

        for (position in last downTo first) {
            val entry = adapter.getItem(position)
            if (entry != null && entry.isMsg() && entry.msg!!.getMsgId() < msgId) {
                return entry.msg!!.getMsgId()
            }
        }

        return -1
    }

    /**
     * A list that is empty or ends with a loading entry never counts as at the bottom. A
     * remembered anchor on the last position counts even before layout catches up; otherwise, with
     * 30 items, a last visible position of 29 returns true.
     */
    fun isAtBottom(): Boolean {
        val isEmpty = adapter.itemCount == 0
        val isLastLoading = adapter.lastEntry?.isLoading() ?: false
        if (isEmpty || isLastLoading) return false

        val scrollParams = this.scrollParams
        if (scrollParams != null) {
            val pos = adapter.findPositionByItemId(scrollParams.getItemId())
            if (pos == adapter.lastPosition) return true
        }

        return layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1
    }

    fun setCallback(callback: MsgListVcCallback?) {
        this.callback = callback
    }

    fun getCallback(): MsgListVcCallback? {
        return callback
    }

    fun setDialogId(dialogId: Long) {
        adapter.setDialogId(dialogId)
    }

    /**
     * The scroll buttons are refreshed because their unread and mention counts come from the
     * dialog.
     */
    fun bindDialog(dialogLocalId: Int, dialog: Dialog?) {
        this.dialog = dialog
        adapter.bindDialog(dialogLocalId, dialog)
        updateScrollToBottomState()
    }

    /**
     * Any pending loading state is removed first, so a progress display scheduled for an earlier
     * null cannot replace entries that arrived within the 150 ms window.
     */
    fun setHistory(cause: Any?, entries: AdapterEntryList?, androidDiff: DiffUtil.DiffResult? = null) {
        handler.removeCallbacksAndMessages(HISTORY_LOADING_TOKEN)

        if (entries == null) {
            // Show progress only if the history does not arrive soon
            handler.postAtTime({ setHistoryLoading() }, HISTORY_LOADING_TOKEN, SystemClock.uptimeMillis() + 150)
        } else {
            if (entries.isEmpty()) {
                showEmpty()
            } else {
                applyEntries(cause, entries, androidDiff)
            }
        }
    }

    fun updateMsg(msg: Msg, msgState: Int) {
        adapter.updateMsg(msg, msgState)
    }

    /**
     * A null anchor is looked up as item id 0; nothing is stored or scrolled unless the id is
     * found in the adapter.
     */
    fun scrollTo(scrollParams: ScrollParams?, smooth: Boolean) {
        val pos = adapter.findPositionByItemId(scrollParams?.getItemId() ?: 0L)

        if (scrollParams != null && pos >= 0) {
            this.scrollParams = scrollParams
            scrollHelper.scrollToPosition(pos, true, scrollParams.getOffset(), smooth)
        }
    }

    /**
     * Nothing happens on an empty list; otherwise the anchor becomes the last item id with offset
     * 0 so isAtBottom holds while the scroll runs.
     */
    fun scrollToLastItem(smooth: Boolean) {
        if (!entries.isNotEmpty()) return
        scrollParams = ScrollParams(adapter.lastItemId, 0)
        scrollHelper.scrollToEnd(smooth)
    }

    fun scrollToLastItem() {
        if (!entries.isNotEmpty()) return
        scrollParams = ScrollParams(adapter.lastItemId, 0)
        scrollHelper.scrollToEnd()
    }

    /**
     * dialog must have been bound with a non-null value, otherwise the !! throws; a dialog
     * position not found in entries does nothing.
     */
    fun scrollToDialog(smooth: Boolean) {
        val entries = entries
        val dialog = dialog!!

        val pos = entries.findDialogPosition(dialog)
        if (pos < 0) return

        scrollParams = ScrollParams(adapter.getItemId(pos), scrollToBottomThreshold)
        scrollHelper.scrollToPosition(pos, true, scrollToBottomThreshold, smooth)
    }

    /**
     * The position comes from the adapter's own mention lookup; a negative result means no mention
     * and nothing is scrolled.
     */
    fun scrollToMention(smooth: Boolean) {
        val pos = adapter.findMentionPosition()
        if (pos < 0) return

        scrollParams = ScrollParams(adapter.getItemId(pos), scrollToBottomThreshold)
        scrollHelper.scrollToPosition(pos, true, scrollToBottomThreshold, smooth)
    }

    fun scrollToMention() {
        val pos = adapter.findMentionPosition()
        if (pos < 0) return

        scrollParams = ScrollParams(adapter.getItemId(pos), scrollToBottomThreshold)
        scrollHelper.scrollToPosition(pos, true, scrollToBottomThreshold)
    }

    /**
     * Same anchor-then-scroll pattern as scrollToMention, with the position taken from entries by
     * message id type.
     */
    fun scrollToMsg(type: MsgIdType, localId: Int, smooth: Boolean) {
        val pos = entries.findMsgPosition(type, localId)
        if (pos < 0) return

        scrollParams = ScrollParams(adapter.getItemId(pos), scrollToBottomThreshold)
        scrollHelper.scrollToPosition(pos, true, scrollToBottomThreshold, smooth)
    }

    /**
     * Same as scrollToMsg but calls the scroll helper without a smooth flag.
     */
    fun scrollToMsgWithOffset(type: MsgIdType, localId: Int) {
        val pos = entries.findMsgPosition(type, localId)
        if (pos < 0) return

        scrollParams = ScrollParams(adapter.getItemId(pos), scrollToBottomThreshold)
        scrollHelper.scrollToPosition(pos, true, scrollToBottomThreshold)
    }

    fun showNotify(notifyId: NotifyId) {
        NotifyIdUtils.showNotify(notifyId)
    }

    fun showError(e: Throwable) {
        NotifyIdUtils.showError(e)
    }

    /**
     * Defers end until the list has finished a layout pass, through doAfterLayout.
     */
    fun postLayout(end: () -> Unit) {
        recyclerView.doAfterLayout(end)
    }

    /**
     * An empty selection shows nothing. DELETE opens a confirmation for all messages,
     * MARK_AS_SPAM, PIN and UNPIN confirm for the first message only, and any other action goes
     * straight to callback with the first message. The menu show is reported before the popup, and
     * a cancel is reported from its dismiss handler.
     */
    fun showMsgsActionsDialog(
        msgs: Collection<Msg>,
        msgAllowedActions: List<MsgAction>,
        deleteForAllAvailable: Boolean,
        deleteForAllChecked: Boolean
    ) {
        if (msgs.isEmpty()) return

        val onSelectListener: (MsgAction) -> Unit = {
            when (it) {
                MsgAction.DELETE -> showMsgsDeleteSubmitDialog(msgs, deleteForAllAvailable, deleteForAllChecked)
                MsgAction.MARK_AS_SPAM -> showMsgMarkAsSpamSubmitDialog(msgs.first())
                MsgAction.PIN -> showPinnedMsgAttachSubmitDialog(msgs.first())
                MsgAction.UNPIN -> showPinnedMsgDetachSubmitDialog(msgs.first())
                else -> callback?.onMsgAction(it, msgs.first())
            }
        }

        MsgActionReporter.Menu.reportShow()

        popup.msgDelegate.showMsgActions(msgAllowedActions, onSelectListener) { MsgActionReporter.Menu.reportCancel() }
    }

    /**
     * The confirmation is sized by msgs.size, and on submit the whole collection goes to callback
     * together with the chosen for-all flag.
     */
    private fun showMsgsDeleteSubmitDialog(msgs: Collection<Msg>, deleteForAllAvailable: Boolean, deleteForAllChecked: Boolean) {
        val onSubmitListener: (Boolean) -> Unit = { isForAll ->
            callback?.onMsgsDelete(msgs, isForAll)
        }
        popup.msgDelegate.showDeleteSubmit(msgs.size, deleteForAllAvailable, deleteForAllChecked, onSubmitListener)
    }

    fun showMsgDeleteSubmitDialog(msg: Msg, deleteForAllAvailable: Boolean, deleteForAllChecked: Boolean, callback: (() -> Unit)?) {
        val onSubmitListener: (Boolean) -> Unit = { isForAll ->
            this@MsgListVc.callback?.onMsgsDelete(listOf(msg), isForAll)
            callback?.invoke()
        }
        popup.msgDelegate.showDeleteSubmit(1, deleteForAllAvailable, deleteForAllChecked, onSubmitListener)
    }

    /**
     * Cancelling the progress popup is forwarded as onMsgDeleteCancel; hideMsgDeleteProgress
     * dismisses it.
     */
    fun showMsgDeleteProgressDialog() {
        popup.msgDelegate.showDeleteProcess {
            callback?.onMsgDeleteCancel()
        }
    }

    fun hideMsgDeleteProgress() {
        popup.msgDelegate.dismissDeleteProcess()
    }

    /**
     * The confirmation is sized for one message, and submitting forwards that message to
     * onMsgMarkAsSpam.
     */
    fun showMsgMarkAsSpamSubmitDialog(msg: Msg) {
        popup.msgDelegate.showMarkAsSpamSubmit(1) {
            callback?.onMsgMarkAsSpam(msg)
        }
    }

    fun showMsgMarkAsSpamProgressDialog() {
        popup.msgDelegate.showMarkAsSpamProcess {
            callback?.onMsgMarkAsSpamCancel()
        }
    }

    fun hideMsgMarkAsSpamProgress() {
        popup.msgDelegate.dismissSpamProcess()
    }

    fun showPinnedMsgAttachSubmitDialog(pinnedMsg: Msg) {
        popup.pinnedMsgDelegate.showAttachSubmit {
            callback?.onMsgPin(pinnedMsg)
        }
    }

    fun showPinnedMsgDetachSubmitDialog(pinnedMsg: Msg) {
        popup.pinnedMsgDelegate.showDetachSubmit({
            callback?.onMsgUnpin(pinnedMsg)
        })
    }

    /**
     * cancelable is passed on to the popup; a cancel is forwarded as onMsgPinCancel.
     */
    fun showPinnedMsgAttachProgressDialog(cancelable: Boolean) {
        popup.pinnedMsgDelegate.showAttachProgress({
            callback?.onMsgPinCancel()
        }, cancelable)
    }

    fun showPinnedMsgDetachProgressDialog(cancelable: Boolean) {
        popup.pinnedMsgDelegate.showDetachProgress({
            callback?.onMsgUnpinCancel()
        }, cancelable)
    }

    fun hidePinnedMsgAttachProgress() {
        popup.pinnedMsgDelegate.hideAttachProgress()
    }

    fun hidePinnedMsgDetachProgress() {
        popup.pinnedMsgDelegate.hideDetachProgress()
    }

    /**
     * An empty bundle is ignored, so the adapter keeps the ids it already had.
     */
    fun setProfilesIds(profilesIds: ProfilesIdsBundle) {
        if (profilesIds.isNotEmpty()) {
            adapter.setProfilesIds(profilesIds)
        }
    }

    fun setProfilesInfo(profilesInfo: ProfilesSimpleInfo) {
        adapter.setMembers(profilesInfo)
    }

    /**
     * Both controllers recompute from their callbacks, which read the dialog, entries and
     * isAtBottom.
     */
    fun updateScrollToBottomState() {
        scrollToBottom.invalidate()
        scrollToMention.invalidate()
    }

    /**
     * Deferred until after the next layout so the date items are refreshed against the laid-out
     * list.
     */
    internal fun invalidateDate() {
        postLayout { adapter.notifyDateItems() }
    }

    // ## Dispatching component states ##

    fun destroy() {
        // Teardown of the touch helper, scroll controller and adapter is deferred until after
        // layout through setupDestroy, while removeCallbacksAndMessages(null) drops every pending
        // handler message regardless of token.
        timeChangeReceiver.unregister()
        postLayout { setupDestroy() }
        videoAutoPlayer?.detach(recyclerView)
        videoAutoPlayer?.onDestroy()
        handler.removeCallbacksAndMessages(null)
        webUrlCache?.setUrlProvider(null)
        popup.destroy()
    }

    /**
     * Detaches only the pieces init attached, by the same flags; swapping in a null adapter
     * removes the adapter from the list.
     */
    private fun setupDestroy() {
        if (swipeToReplyEnabled) {
            itemTouchHelper.attachToRecyclerView(null)
        }
        if (bottomEnabled) {
            scrollToBottom.detach(recyclerView)
        }
        recyclerView.swapAdapter(null, false)
    }

    fun resume() {
        // Set first so the calls below, such as applyEntries paths and the sticky date, already
        // see the resumed state.
        isResumed = true

        // Listeners
        recyclerView.addOnScrollListener(visibleRangeListener)
        recyclerView.addOnScrollListener(hideKeyboardVerticalScrollListener)
        recyclerView.addOnScrollListener(stickerPauseListener)

        // Components
        videoAutoPlayer?.onResume()
        stickyDate.setEnabled(isStickyDateEnabled)

        setStickerPaused(false)
        webUrlCache?.attach(recyclerView)

        invalidateDate()
        updateScrollToBottomState()
        postInvalidateMessagesSyncState()
        // The controller itself is passed as the cause for the history requests this pass may
        // trigger.
        postInvalidateVisibleRange(this)
    }

    fun pause() {
        // Listeners
        recyclerView.removeOnScrollListener(visibleRangeListener)
        recyclerView.removeOnScrollListener(hideKeyboardVerticalScrollListener)
        recyclerView.removeOnScrollListener(stickerPauseListener)

        // Components
        videoAutoPlayer?.onPause()
        // The sticky date and both scroll buttons are hidden outright rather than through the
        // stored flags, which resume reapplies.
        stickyDate.setEnabled(false)
        scrollToBottom.hide()
        scrollToMention.hide()
        setStickerPaused(true)
        webUrlCache?.detach(recyclerView)

        // Pending sync rebinds and visible-range passes are cancelled so no callback fires while
        // paused; isResumed is cleared last.
        cancelPendingSyncState()
        cancelInvalidate()

        isResumed = false
    }

    // ## Implementation ##

    private fun setHistoryLoading() {
        // A fresh empty list makes position lookups fail and hasEntries false until real history
        // arrives; progress fades in over 150 ms.
        entries = AdapterEntryList()

        progressView.showAnimated(150L)
        emptyView.visibility = View.GONE

        adapter.setEntries(entries)
        updateScrollToBottomState()
    }

    /**
     * Clears entries like the loading state and shows the empty view; the subtitle appears only
     * for a bound dialog that is a chat.
     */
    private fun showEmpty() {
        entries = AdapterEntryList()

        progressView.visibility = View.GONE
        emptyView.showAnimated(150L)
        emptySubtitle.setVisible(dialog?.isChat() ?: false)

        adapter.setEntries(entries)
        updateScrollToBottomState()
    }

    /**
     * When a diff is given, the adapter applies it and item decorations are invalidated so their
     * offsets are recomputed. The sync rebind and visible-range pass are posted only while
     * resumed; resume posts them itself otherwise.
     */
    private fun applyEntries(cause: Any?, entries: AdapterEntryList, androidDiff: DiffUtil.DiffResult?) {
        this.entries = entries

        progressView.visibility = View.GONE
        emptyView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE

        adapter.setEntries(entries, androidDiff)
        if (androidDiff != null) {
            recyclerView.invalidateItemDecorations()
        }

        if (isResumed) {
            postInvalidateMessagesSyncState()
            postInvalidateVisibleRange(cause)
        }
    }

    /**
     * Skipped without a callback. The rebind is scheduled under SYNC_STATE_TOKEN with the dialog
     * id, and cancelPendingSyncState cancels by the same token.
     */
    private fun postInvalidateMessagesSyncState() {
        if (callback == null) return
        ConcurrentExt.schedule(SYNC_STATE_TOKEN, getDialogId(), adapter::rebindHolders)
    }

    private fun cancelPendingSyncState() {
        ConcurrentExt.cancel(SYNC_STATE_TOKEN)
    }

    /**
     * Cancelling first keeps at most one pending pass. Each attempt waits 64 ms; if the adapter
     * still has pending updates the pass reposts itself, so layout positions match the new entries
     * when it runs.
     */
    private fun postInvalidateVisibleRange(cause: Any?) {
        cancelInvalidate()
        // Retry until the adapter has applied its pending updates
        handler.postAtTime({
            if (recyclerView.hasPendingAdapterUpdates()) {
                postInvalidateVisibleRange(cause)
            } else {
                invalidateVisibleRange(cause)
            }
        }, VISIBLE_RANGE_TOKEN, SystemClock.uptimeMillis() + 64L)
    }

    /**
     * Returns without reporting when no item is laid out (-1 positions).
     */
    private fun invalidateVisibleRange(cause: Any?) {
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        val count = layoutManager.itemCount

        if (first == -1 || last == -1) return

        invalidateVisibleRange(cause, first, last, count)
    }

    /**
     * Positions outside entries are ignored, since entries is indexed with them below. Example:
     * itemCount 100, preloadAfter 10 and last 90 gives 100 >= 100, so a loading last entry
     * requests history in its direction; first 3 with preloadBefore 5 gives -2 <= 0 and checks
     * entry 0 the same way.
     */
    private fun invalidateVisibleRange(cause: Any?, first: Int, last: Int, itemCount: Int) {
        val size = entries.size()
        if (first < 0 || first >= size || last < 0 || last >= size) return

        val lastVisibleMsgEntry: AdapterEntry? = entries.findLastInRange(first, last) { it.isMsg() }
        val lastVisibleMsg = lastVisibleMsgEntry?.msg
        if (lastVisibleMsg != null) {
            callback?.onLastVisibleMsg(lastVisibleMsg)
        }

        VisibleMsgHelper.collectVisibleMsgs(recyclerView, adapter, first, last) { msgs, visibilityInfo ->
            callback?.onMsgsVisible(msgs, visibilityInfo)
        }

        // Request more history when the visible range gets close to an edge
        val preloadAfter = callback?.getPreloadCount(Direction.AFTER)
        if (preloadAfter != null && last + preloadAfter >= itemCount) {
            val adapterEntry = entries.get(entries.size() - 1)
            if (adapterEntry.isLoading()) callback?.onLoadHistory(cause, adapterEntry.valueDirection)
        }

        val preloadBefore = callback?.getPreloadCount(Direction.BEFORE)
        if (preloadBefore != null && first - preloadBefore <= 0) {
            val adapterEntry = entries.get(0)
            if (adapterEntry.isLoading()) callback?.onLoadHistory(cause, adapterEntry.valueDirection)
        }
    }

    /**
     * Removes only the visible-range pass; other handler work such as the delayed loading state
     * stays queued.
     */
    private fun cancelInvalidate() {
        handler.removeCallbacksAndMessages(VISIBLE_RANGE_TOKEN)
    }

    /**
     * With selection on, both empty texts get the alternate service color and the system-message
     * bubble; otherwise they return to theme text colors with no background.
     */
    private fun updateEmptyBackground(withBackground: Boolean) {
        if (withBackground) {
            emptyTitle.setTextColor(context.resolveColor(R.attr.im_service_message_text_alternate))
            emptyTitle.background = context.getDrawableCompat(R.drawable.bg_im_system_msg)
            emptySubtitle.setTextColor(context.resolveColor(R.attr.im_service_message_text_alternate))
            emptySubtitle.background = context.getDrawableCompat(R.drawable.bg_im_system_msg)
        } else {
            emptyTitle.setTextColor(context.resolveColor(R.attr.text_primary))
            emptyTitle.background = null
            emptySubtitle.setTextColor(context.resolveColor(R.attr.text_placeholder))
            emptySubtitle.background = null
        }
    }

    private fun updateStickyDate() {
        stickyDate.invalidate()
    }

    /**
     * Enabled only while resumed and requested, so calls made while paused take effect at the next
     * resume.
     */
    private fun updateStickyDateVisibility() {
        stickyDate.setEnabled(isResumed && isStickyDateEnabled)
    }

    /**
     * Uses the same bubble drawable as the empty texts when selection is on; otherwise the themed
     * sticky date background and service text color.
     */
    private fun updateStickyDateBackground(withBackground: Boolean) {
        if (withBackground) {
            stickyDateView.background = context.getDrawableCompat(R.drawable.bg_im_system_msg)
            stickyDateView.setTextColor(VKThemeHelper.resolveColor(R.attr.im_service_message_text_alternate))
        } else {
            stickyDateView.setBackgroundResource(VKThemeHelper.resolveResource(R.attr.im_bg_sticky_date))
            stickyDateView.setTextColor(VKThemeHelper.resolveColor(R.attr.im_service_message_text))
        }
    }

    /**
     * The icon drawables are required to exist; a missing resource throws on the !!.
     */
    private fun updateSwipeIcon(withBackground: Boolean) {
        val drawable: Drawable = if (withBackground) {
            context.getDrawableCompat(R.drawable.vkim_ic_swipe_to_reply_with_bg)!!
        } else {
            context.getDrawableCompat(R.drawable.vkim_ic_swipe_to_reply_20)!!
        }

        swipeToReplyCallback.setIcon(drawable)
    }

    /**
     * The 4dp base is always added to the requested padding, and decorations are invalidated so
     * the new top offset is applied.
     */
    private fun setItemDecorationPadding(@Px padding: Int) {
        fakePaddingDecoration.setTopPadding(Screen.dp(4) + padding)
        recyclerView.invalidateItemDecorations()
    }

    private fun setStickyDatePadding(@Px padding: Int) {
        stickyDateView.setMarginTop(padding)
    }

    /**
     * Priority is disabled, then paused, then playing; pause and resume set the paused flag, so
     * the enabled flag keeps stickers off even after resume.
     */
    private fun updateStickerState() {
        if (!stickerEnabled) {
            adapter.setStickerState(StickerAnimationState.DISABLE)
        } else if (stickerPaused) {
            adapter.setStickerState(StickerAnimationState.PAUSE)
        } else {
            adapter.setStickerState(StickerAnimationState.PLAY)
        }
    }

    /**
     * stackFromEnd is the inverse of the flag: false, the default used in init, keeps items at the
     * bottom.
     */
    fun setLayoutReversed(layoutReversed: Boolean) {
        layoutManager.stackFromEnd = !layoutReversed
    }

    fun getDialogId(): Long {
        return adapter.getDialogId()
    }

    fun getView(): View {
        return view
    }

    // ## Inner classes ##

    private companion object {
        /**
         * Distinct object identities used as tokens so pending work can be cancelled per kind.
         */
        private val VISIBLE_RANGE_TOKEN = Any()
        private val SYNC_STATE_TOKEN = Any()
        private val HISTORY_LOADING_TOKEN = Any()
    }

    /**
     * Passed with the visible messages to callback.onMsgsVisible through VisibleMsgHelper; the
     * bubble value is nullable.
     */
    data class MsgVisibilityInfo(
        var heightRelativeScreen: Float,
        var heightRelativeBubble: Float?
    )

    /**
     * The cause is produced once per listener and reused for every range change reported while
     * scrolling.
     */
    private inner class VisibleRangeScrollListener : OnVisibleRangeChangedScrollListener() {
        private val cause: WithCause = produceCause("OnScroll")

        override fun onVisibleRangeChanged(first: Int, last: Int, itemCount: Int) {
            invalidateVisibleRange(cause, first, last, itemCount)
        }
    }

    /**
     * Idle posts a delayed pass with this listener as cause; onScrolled runs a full pass at once
     * on every scroll event, with a null cause.
     */
    private inner class ScrollStateListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> postInvalidateVisibleRange(this)
                // the user moves the list: the position remembered from the last scroll no longer holds
                RecyclerView.SCROLL_STATE_DRAGGING -> scrollParams = null
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            invalidateVisibleRange(null)
        }
    }

    /**
     * Unread count falls back to 0 without a dialog, and the click is forwarded with a fixed
     * source tag.
     */
    private inner class ScrollToBottomCallbacks : ScrollToBottomController.Callback {
        override fun getUnreadCount(): Int {
            return dialog?.countUnread ?: 0
        }

        override fun onClick() {
            callback?.onScrollToBottomClick("StbView")
        }

        override fun hasEntries(): Boolean {
            return entries.isNotEmpty()
        }

        override fun isAtBottom(): Boolean {
            return this@MsgListVc.isAtBottom()
        }

        override fun isAttached(): Boolean {
            return this@MsgListVc.isAttached
        }
    }

    /**
     * Mention count is the size of the dialog's unread mentions, 0 without a dialog; isEnabled
     * reflects the constructor flag.
     */
    private inner class ScrollToMentionCallbacks : ScrollToMentionController.Callback {
        override fun getMentionCount(): Int {
            return dialog?.getUnreadMentions()?.size ?: 0
        }

        override fun onClick() {
            callback?.onScrollToMentionClick()
        }

        override val isEnabled: Boolean
            get() = mentionEnabled
    }

    /**
     * Returns null for a position outside entries, for any other entry type, or when the entry's
     * attach does not implement WithCacheUrl; only then is the attach's cache url returned.
     */
    private inner class WebUrlCacheProvider : WebUrlCacheController.UrlProvider {
        override fun getUrl(position: Int): String? {
            if (position < 0 || position >= entries.size()) return null

            val entry = entries.get(position)
            val entryType = entry.viewType
            // Only these entry types may carry an attach with a cached url
            if (entryType != 73 && entryType != 72 && entryType != 81) {
                return null
            }

            var url: String? = null
            val attach: Attach? = entry.attach
            if (attach is WithCacheUrl) {
                url = attach.getCacheUrl()
            }

            return url
        }
    }
}
