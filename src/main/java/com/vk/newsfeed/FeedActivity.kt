/*
 * Loads the news feed and flattens it into typed rows. A post gives a text row, a repost card when
 * it has one, and a footer, while an HTML5 entry gives one frame holding a page from the shared
 * pool. Each text row's button opens a menu built from the post and the current user, and choosing
 * an item records that post and its like state. Entry changes arrive from the newsfeed
 * notification centre. A change for the recorded post with its like state unchanged either marks
 * the post deleted or reloads the feed, and every other change only redraws. Deleted posts stay in
 * the list across reloads, shown as deleted, until they are restored.
 */
package com.vk.newsfeed

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.Html5Entry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.medianative.R
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.newsfeed.controllers.PostsController
import com.vk.newsfeed.holders.BaseFooterHolder
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.holders.RepostHolder
import com.vk.newsfeed.html5.Html5ViewPool
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import com.vtosters.lite.auth.VKAccountManager
import io.reactivex.disposables.Disposable

/**
 * The news feed: the posts of the feed, each with its text, its menu ("more"), a repost's card and its
 * footer; and the HTML5 entries, whose pages come from the screen's [Html5ViewPool].
 */
class FeedActivity : Activity(), BaseNewsEntryHolder.OnEntryClickListener {

    /** The footer under each post. */
    class FooterHolder(parent: ViewGroup) : BaseFooterHolder(R.layout.news_footer, parent)

    /** The post's author and text, and the control that opens the post's menu. */
    class TextHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val view = TextView(row.context).apply { setPadding(24, 24, 24, 8) }
        val more = Button(row.context).apply { setText(R.string.newsfeed_more) }

        init {
            // Width 0 with weight 1 gives the text all the row's free width, and the button keeps
            // its natural size.
            row.addView(view, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(more)
        }
    }

    /** An HTML5 entry's page. */
    class Html5Holder(val frame: FrameLayout) : RecyclerView.ViewHolder(frame)

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /** Each post gives a text row, the reposted post's card for a repost, and a footer row. */
        var rows: List<Pair<Int, NewsEntry>> = emptyList()

        /**
         * Only rebuilds the rows. Callers must notify the adapter afterwards, as load does.
         */
        fun setEntries(entries: List<NewsEntry>) {
            // Example: a plain post P gives [TEXT to P, FOOTER to P], and a post R reposting Q
            // gives [TEXT to R, REPOST to Q, FOOTER to R]. An HTML5 entry H gives [HTML5 to H].
            // Entries that are neither posts nor HTML5 still get a text row and a footer row.
            rows = entries.flatMap {
                if (it is Html5Entry) listOf(HTML5 to it)
                else listOfNotNull(TEXT to it, (it as? Post)?.repost?.let { repost -> REPOST to repost }, FOOTER to it)
            }
        }

        override fun getItemCount() = rows.size

        override fun getItemViewType(position: Int) = rows[position].first

        /**
         * The else branch builds a footer for FOOTER and for any other type value.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            TEXT -> TextHolder(LinearLayout(parent.context))
            HTML5 -> Html5Holder(FrameLayout(parent.context))
            REPOST -> RepostHolder(parent).also { it.setRef("feed") }
            else -> FooterHolder(parent).also {
                it.setRef("feed")
                // Footer clicks come back to onEntryClick.
                it.setClickListener(this@FeedActivity)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = rows[position].second
            when (holder) {
                is TextHolder -> {
                    // A non-post entry gets null text, which leaves the row blank. A post in
                    // deleted shows the deleted notice instead of its author and text.
                    holder.view.text = (entry as? Post)?.let { if (it in deleted) getString(R.string.newsfeed_post_deleted) else "${it.owner.name}\n${it.text}" }
                    holder.more.setOnClickListener { (entry as? Post)?.let { showMenu(it) } }
                }
                is Html5Holder -> {
                    // The pool may return a page that is still attached to another row's frame, so
                    // it is detached before being moved here. The !! throws if the pool returns
                    // none.
                    val page = html5Pool.obtainView(this@FeedActivity, entry as Html5Entry)!!
                    (page.parent as? ViewGroup)?.removeView(page)
                    holder.frame.removeAllViews()
                    holder.frame.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(200))
                    html5Pool.dispatchPending()
                }
                is RepostHolder -> holder.bindEntry(entry as Post)
                is FooterHolder -> holder.bindEntry(entry)
            }
        }
    }

    private val adapter = Adapter()
    private val html5Pool = Html5ViewPool()
    /** The posts deleted here; each stays in the list, marked, with Restore as its menu. */
    private val deleted = HashSet<Post>()
    /** The post of the last menu action that waits for its change event, and the post's like state then. */
    private var acted: Post? = null
    private var actedLiked = false
    /**
     * Only the Delete item sets this, and every menu choice clears it just before its action runs,
     * so it tells whether the pending action is a deletion.
     */
    private var deleting = false
    /**
     * An entry changed: a menu action's change reloads the feed (a deletion marks the post); a like
     * (its state differs from the one at the action) only redraws the list.
     */
    private val onEntryChanged: (Any) -> Unit = { entry ->
        val byMenu = entry === acted && (entry as Post).liked == actedLiked
        if (entry === acted) acted = null
        when {
            // Example: liking the recorded post flips liked, so byMenu is false and acted is
            // cleared, and the list only redraws. Changes to any other entry also only redraw.
            !byMenu -> adapter.notifyDataSetChanged()
            // The deleted post is kept and marked instead of reloaded away, so its Restore item
            // stays reachable.
            deleting -> {
                deleted.add(entry as Post)
                adapter.notifyDataSetChanged()
            }
            else -> load()
        }
    }
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.feed)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        setContentView(list)
        // Registered under 102. onDestroy removes this same stored lambda.
        NewsfeedController.notificationCenter().add(102, onEntryChanged)
        load()
    }

    private fun load() {
        // Cancels a load still in flight so that its older response cannot overwrite a newer one.
        loading?.dispose()
        loading = NewsfeedGet().toUiObservable().subscribe({
            // Deleted posts missing from the new feed are appended at the end, matched by
            // linkPath. For example, if deleted post X is absent from [A, B], the rows come from
            // [A, B, X]. A deleted post that the server still returns is not added a second time.
            adapter.setEntries(it + deleted.filter { post -> it.none { e -> e is Post && e.linkPath == post.linkPath } })
            adapter.notifyDataSetChanged()
        }, { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() })
    }

    /** The post's actions that apply to it and to the user: its own posts' or another's. */
    private fun showMenu(post: Post) {
        val items = ArrayList<Pair<Int, () -> Unit>>()
        // A deleted post offers only Restore. Its callback drops the post from deleted and
        // reloads.
        if (post in deleted) {
            items.add(R.string.newsfeed_menu_restore to { PostsController.restorePost(this, post, Runnable { deleted.remove(post); load() }) })
        } else {
            items.add(R.string.newsfeed_menu_copy_link to { PostsController.copyLink(post) })
            items.add(R.string.newsfeed_menu_open_browser to { PostsController.openMobilePost(post) })
            // Open link is offered only when the post's link has a URL.
            if (post.link.url != null) items.add(R.string.newsfeed_menu_open_link to { PostsController.openPostLink(post) })
            items.add(R.string.newsfeed_menu_fave to { PostsController.addToFave(this, post, "feed") })
            // Posts whose owner id equals the current account's uid get the editing items; all
            // other posts get the hiding, unsubscribing and reporting items.
            if (post.ownerId == VKAccountManager.current().uid) {
                items.add(R.string.newsfeed_menu_edit to { PostsController.openPostMenu(this, post) })
                items.add(R.string.newsfeed_menu_pin to { PostsController.pinPost(post, this) })
                items.add(R.string.newsfeed_menu_topic to { PostsController.setTopic(this, post) })
                // Exactly one of Reveal or Archive is offered, chosen by isArchived.
                if (post.isArchived) items.add(R.string.newsfeed_menu_reveal to { PostsController.revealPost(this, post) })
                else items.add(R.string.newsfeed_menu_archive to { PostsController.archivePost(this, post) })
                items.add(R.string.newsfeed_menu_delete to { deleting = true; PostsController.showDeleteDialog(this, post) })
            } else {
                items.add(R.string.newsfeed_menu_hide to { PostsController.hideEntry(this, post, "feed") })
                items.add(R.string.newsfeed_menu_ignore to { PostsController.ignoreEntry(this, post, "feed") })
                items.add(R.string.newsfeed_menu_unsubscribe to { PostsController.unsubscribeEntry(post) })
                items.add(R.string.newsfeed_menu_unsubscribe_owner to { PostsController.subscribeToOwner(this, post, false) })
                items.add(R.string.newsfeed_menu_doubt to { PostsController.reportDoubt(post, "doubt") })
                items.add(R.string.newsfeed_menu_report to { PostsController.reportEntry(reportHost(), post, "feed") })
            }
        }
        // The post, its like state and the cleared deleting flag are recorded before the action
        // runs, so they are already in place if the action raises its change event straight away.
        VkAlertDialog.Builder(this).setItems(items.map { getString(it.first) }.toTypedArray()) { _, i ->
            acted = post
            actedLiked = post.liked
            deleting = false
            items[i].second()
        }.show()
    }

    /** The fragment that the report form answers to. */
    private fun reportHost(): FragmentImpl = fragmentManager.findFragmentByTag(REPORT_HOST) as? FragmentImpl
            ?: FragmentImpl().also { fragmentManager.beginTransaction().add(it, REPORT_HOST).commitNow() }

    override fun onPause() {
        // Pauses the pooled HTML5 pages whenever the screen leaves the foreground.
        html5Pool.pauseAll()
        super.onPause()
    }

    override fun onDestroy() {
        // Removes the listener, stops any load and clears the pool so that none of them outlive
        // the activity.
        NewsfeedController.notificationCenter().remove(onEntryChanged)
        loading?.dispose()
        html5Pool.clear()
        super.onDestroy()
    }

    /** A post's comments open on their screen. */
    override fun onEntryClick(entry: NewsEntry) {
        // Only posts open their comments; other entries are ignored.
        if (entry is Post) startActivity(CommentsActivity.intent(this, entry))
    }

    private companion object {
        /**
         * Row tags, also used as view types.
         */
        const val TEXT = 0
        const val REPOST = 1
        const val FOOTER = 2
        const val HTML5 = 3
        /**
         * The tag under which the report host fragment is found again, so repeated reports reuse
         * one fragment instance.
         */
        const val REPORT_HOST = "report"
    }
}
