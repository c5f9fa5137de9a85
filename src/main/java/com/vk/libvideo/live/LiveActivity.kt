/*
 * Loads the live streams and the viewer's profile together, takes the first stream and, for a
 * community's stream, that community, then wires the stream into the add button, chat and gifts
 * presenters. The chat starts with the stream's existing comments, and only then does it begin
 * polling for events every few seconds, each poll asking from the count already received. Tapping
 * a comment fetches its permission flags and builds a menu from them; sending posts the comment
 * and then adds it locally. Most requests live in one composite disposable, while the poll has its
 * own handler and disposable; onDestroy releases all of them.
 */
package com.vk.libvideo.live

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.video.VideoCreateComment
import com.vk.api.video.VideoGetLiveStreams
import com.vk.bridges.AuthBridge
import com.vk.dto.common.VideoFile
import com.vk.dto.group.Group
import com.vk.dto.live.LiveEventModel
import com.vk.dto.user.UserProfile
import com.vk.dto.video.VideoOwner
import com.vk.libvideo.R
import com.vk.libvideo.live.base.ErrorDisplayHelper
import com.vk.libvideo.live.base.LiveStatNew
import com.vk.libvideo.live.views.addbutton.AddButtonPresenter
import com.vk.libvideo.live.views.addbutton.AddButtonView
import com.vk.libvideo.live.views.chat.ChatContract
import com.vk.libvideo.live.views.chat.ChatPresenter
import com.vk.libvideo.live.views.chat.ChatRecyclerAdapter
import com.vk.libvideo.live.views.gifts.GiftsContract
import com.vk.libvideo.live.views.gifts.GiftsPresenter
import com.vk.libvideo.live.views.gifts.GiftsView
import com.vk.libvideo.streaming.controllers.LiveUsersController
import com.vk.libvideo.streaming.controllers.LiveVideoController
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

/**
 * The live screen: the first live stream of the API, with its owner's add button, its chat (the
 * stream's comments, a comment menu, a field to add one, the stream's events as announcements while
 * the screen is open) and the gifts panel.
 */
class LiveActivity : Activity(), ChatContract.View, GiftsContract.Host {

    /**
     * Holds every request except the event poll; disposing it in onDestroy stops callbacks into
     * the views of a finished screen.
     */
    private val disposables = CompositeDisposable()
    private lateinit var root: FrameLayout
    private lateinit var title: TextView
    private lateinit var chat: RecyclerView
    private lateinit var input: EditText
    private lateinit var send: Button
    private lateinit var addButton: AddButtonView
    private lateinit var giftsView: GiftsView
    private lateinit var video: VideoFile
    private lateinit var me: UserProfile
    private lateinit var presenter: ChatPresenter
    /**
     * Bound to the main looper so each poll runs on the UI thread, where the presenter is called.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val pollEvents = Runnable { loadEvents() }
    /**
     * Offset of the next events request: the number of events received so far, whatever their
     * type.
     */
    private var eventsSeen = 0
    /**
     * The latest events request, kept apart from disposables because each poll replaces it.
     */
    private var eventsLoading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = TextView(this)
        addButton = AddButtonView(this)
        chat = RecyclerView(this).apply { layoutManager = LinearLayoutManager(this@LiveActivity) }
        input = EditText(this).apply { setHint(R.string.live_comment) }
        send = Button(this).apply { setText(R.string.live_comment_send) }
        val gifts = Button(this).apply { setText(R.string.live_gifts) }
        val inputRow = LinearLayout(this).apply {
            // Zero width with weight 1 lets the field take whatever room the two buttons leave in
            // the row.
            addView(input, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            addView(send)
            addView(gifts)
        }
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(addButton, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            // Zero height with weight 1 gives the chat all the height left by the title, the add
            // button and the input row.
            addView(chat, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            addView(inputRow)
        }
        giftsView = GiftsView(this)
        // The gifts panel is added later in start, after the column, so the frame draws it on top.
        root = FrameLayout(this).apply { addView(column) }
        setContentView(root)
        send.setOnClickListener { addComment() }
        gifts.setOnClickListener { giftsView.toggle() }
        val me = LiveUsersController.instance().getUser(AuthBridge.get().currentUserId())
        // zip emits once both the stream list and the viewer's profile arrive; an empty list makes
        // first() throw, which goes to the error toast instead of start.
        disposables.add(Observable.zip(VideoGetLiveStreams().toUiObservable(), me, BiFunction { streams: List<VideoFile>, user: UserProfile -> streams.first() to user })
                .subscribe({ (stream, user) -> start(stream, user) }, ErrorDisplayHelper::showError))
    }

    /** A community's stream: its chat bans in that community. */
    private fun start(stream: VideoFile, user: UserProfile) {
        // A non-negative owner is a user and needs no group; a negative one is a community, e.g.
        // owner -42 loads group 42 before the chat starts.
        if (stream.ownerId >= 0) return start(stream, user, null)
        disposables.add(LiveUsersController.instance().getGroup(-stream.ownerId).subscribe({ start(stream, user, it) }, ErrorDisplayHelper::showError))
    }

    private fun start(stream: VideoFile, user: UserProfile, group: Group?) {
        // video and me are lateinit, so they are set first, since every step below and all later
        // handlers read them.
        video = stream
        me = user
        title.text = video.title
        // the panel loads its gifts when first laid out, so it joins the screen with its presenter
        giftsView.presenter = GiftsPresenter(giftsView, this, video)
        root.addView(giftsView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        addButton.presenter = AddButtonPresenter(addButton, video.ownerId)
        addButton.start()
        // The fourth argument is true exactly for a community's stream, the case where a group is
        // passed.
        presenter = ChatPresenter(VideoOwner(video), me, group, video.ownerId < 0, this)
        presenter.setLiveStat(LiveStatNew(video))
        presenter.start()
        val canComment = presenter.canComment()
        // The field and the send button hide together when the presenter rules out commenting; the
        // gifts button stays.
        input.visibility = if (canComment) View.VISIBLE else View.GONE
        send.visibility = input.visibility
        // Comments from offset 0 are added as not sent by the viewer; event polling starts only
        // after them, so announcements come after the history.
        disposables.add(LiveVideoController.instance().getComments(video.videoId, video.ownerId, 0)
                .subscribe({
                    it.forEach { comment -> presenter.addComment(LiveEventModel(comment), false) }
                    loadEvents()
                }, ErrorDisplayHelper::showError))
    }

    /** The stream's new events, as the chat's announcements; asks again a while later. */
    private fun loadEvents() {
        eventsLoading = LiveVideoController.instance().getEvents(video.videoId, video.ownerId, eventsSeen).subscribe({ events ->
            eventsSeen += events.size
            events.forEach {
                // Events of other types are counted but not shown.
                when (it.type) {
                    "friend_enter" -> presenter.addEnterAnnouncement(it.model)
                    "subscribe" -> presenter.addSubscribeAnnouncement(it.model, it.targetGroup, it.targetUser)
                }
            }
            // The next poll is scheduled only after a success; a failed request shows its error
            // and polling stops.
            handler.postDelayed(pollEvents, EVENTS_POLL_MS)
        }, ErrorDisplayHelper::showError)
    }

    private fun addComment() {
        // The text is trimmed, so an input of only spaces sends nothing.
        val text = input.text.toString().trim()
        if (text.isEmpty()) return
        // On success the field is cleared and the comment is added locally with the returned id,
        // the viewer as author and the current time, marked as sent by the viewer.
        disposables.add(VideoCreateComment(video.ownerId, video.videoId, text).toUiObservable().subscribe({ id ->
            input.text = null
            presenter.addComment(LiveEventModel().also {
                it.id = id
                it.fromId = me.uid
                it.text = text
                it.time = System.currentTimeMillis()
                it.user = me
            }, true)
        }, ErrorDisplayHelper::showError))
    }

    /** The comment's menu: the actions that the presenter's flags allow, a confirmation before a delete or a ban. */
    private fun onCommentClick(comment: LiveEventModel, position: Int) {
        // Flags are fetched on each tap, so the menu follows the current permissions for that
        // author.
        disposables.add(presenter.loadComments(comment.fromId, position).subscribe({ flags ->
            val actions = ArrayList<Pair<Int, () -> Unit>>()
            if (flags.canLike) actions.add(R.string.live_comment_like to { presenter.likeComment(comment.id, video.ownerId, position) })
            // Copy and go-to-profile are always offered; the other actions depend on the flags.
            actions.add(android.R.string.copy to { presenter.copyComment(comment.id, video.ownerId, comment.text) })
            if (flags.canDelete) actions.add(R.string.live_comment_delete to {
                confirm(R.string.live_comment_delete) { presenter.deleteComment(video.ownerId, video.videoId, comment.id, false) }
            })
            if (flags.canBanUser) actions.add(R.string.live_comment_block_user to { confirm(R.string.live_comment_block_user) { presenter.banUser(comment.fromId) } })
            // Friend actions appear only for a positive author id other than the viewer;
            // showAuthor picks add over remove.
            if (comment.fromId > 0 && comment.fromId != me.uid) {
                if (flags.showAuthor) actions.add(R.string.live_comment_add_friend to { presenter.addMember(comment.fromId) })
                else actions.add(R.string.live_comment_remove_friend to { presenter.removeMember(comment.fromId) })
            }
            actions.add(R.string.live_announce_menu_goto_profile to { presenter.openProfile(comment.fromId) })
            // Item titles are mapped from actions in the same order, so the tapped index selects
            // its own action.
            AlertDialog.Builder(this).setItems(actions.map { getString(it.first) }.toTypedArray()) { _, which -> actions[which].second() }.show()
        }, ErrorDisplayHelper::showError))
    }

    private fun confirm(title: Int, action: () -> Unit) {
        // The action runs only on OK; cancel just closes the dialog.
        AlertDialog.Builder(this).setTitle(title).setPositiveButton(android.R.string.ok) { _, _ -> action() }
                .setNegativeButton(android.R.string.cancel, null).show()
    }

    override fun getContext(): Context = this

    override fun setAdapter(adapter: ChatRecyclerAdapter) {
        // Routes every comment tap in this adapter into the comment menu.
        adapter.listener = ChatRecyclerAdapter.Listener(::onCommentClick)
        chat.adapter = adapter
    }

    override fun onChatReady() {}

    /**
     * Needs the adapter given through setAdapter.
     */
    override fun scrollToBottom() = chat.scrollToPosition(chat.adapter!!.itemCount - 1)

    override fun onEventAdded(event: LiveEventModel) {}

    override fun onEventRemoved() {}

    /**
     * Drops the comment field's focus when the gifts panel shows.
     */
    override fun onGiftsShow() = input.clearFocus()

    override fun onBackPressed() {
        // The gifts panel handles back first; the screen closes only if the panel did not.
        if (!giftsView.onBackPressed()) super.onBackPressed()
    }

    override fun onDestroy() {
        // Polling stops before the disposables are released, so no queued poll starts a new
        // request afterwards.
        handler.removeCallbacks(pollEvents)
        eventsLoading?.dispose()
        disposables.dispose()
        addButton.stop()
        // The presenter exists only if start ran; a screen closed before the streams loaded has
        // none.
        if (::presenter.isInitialized) presenter.destroy()
        giftsView.onDestroy()
        super.onDestroy()
    }

    companion object {
        /**
         * The wait between the end of one successful events request and the start of the next.
         */
        private const val EVENTS_POLL_MS = 3000L
    }
}
