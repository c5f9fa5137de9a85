package com.vk.newsfeed

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.medianative.R
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.newsfeed.holders.BaseFooterHolder
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.holders.RepostHolder
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import io.reactivex.disposables.Disposable

/** The news feed: the posts of the feed, each with its text, a repost's card and its footer. */
class FeedActivity : Activity(), BaseNewsEntryHolder.OnEntryClickListener {

    /** The footer under each post. */
    class FooterHolder(parent: ViewGroup) : BaseFooterHolder(R.layout.news_footer, parent)

    /** The post's author and text. */
    class TextHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /** Each post gives a text row, the reposted post's card for a repost, and a footer row. */
        var rows: List<Pair<Int, NewsEntry>> = emptyList()

        fun setEntries(entries: List<NewsEntry>) {
            rows = entries.flatMap { listOfNotNull(TEXT to it, (it as? Post)?.repost?.let { repost -> REPOST to repost }, FOOTER to it) }
        }

        override fun getItemCount() = rows.size

        override fun getItemViewType(position: Int) = rows[position].first

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            TEXT -> TextHolder(TextView(parent.context).apply { setPadding(24, 24, 24, 8) })
            REPOST -> RepostHolder(parent).also { it.setRef("feed") }
            else -> FooterHolder(parent).also {
                it.setRef("feed")
                it.setClickListener(this@FeedActivity)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = rows[position].second
            when (holder) {
                is TextHolder -> holder.view.text = (entry as? Post)?.let { "${it.owner.name}\n${it.text}" }
                is RepostHolder -> holder.bindEntry(entry as Post)
                is FooterHolder -> holder.bindEntry(entry)
            }
        }
    }

    private val adapter = Adapter()
    private val onEntryChanged: (Any) -> Unit = { adapter.notifyDataSetChanged() }
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.feed)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        setContentView(list)
        NewsfeedController.notificationCenter().add(102, onEntryChanged)
        loading = NewsfeedGet().toUiObservable().subscribe({
            adapter.setEntries(it)
            adapter.notifyDataSetChanged()
        }, { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() })
    }

    override fun onDestroy() {
        NewsfeedController.notificationCenter().remove(onEntryChanged)
        loading?.dispose()
        super.onDestroy()
    }

    /** A post's comments open on their screen. */
    override fun onEntryClick(entry: NewsEntry) {
        if (entry is Post) startActivity(CommentsActivity.intent(this, entry))
    }

    private companion object {
        const val TEXT = 0
        const val REPOST = 1
        const val FOOTER = 2
    }
}
