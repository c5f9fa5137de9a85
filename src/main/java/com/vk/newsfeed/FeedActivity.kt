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
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import io.reactivex.disposables.Disposable

/** The news feed: the posts of the feed, each with its text and its footer. */
class FeedActivity : Activity(), BaseNewsEntryHolder.OnEntryClickListener {

    /** The footer under each post. */
    class FooterHolder(parent: ViewGroup) : BaseFooterHolder(R.layout.news_footer, parent)

    /** The post's author and text. */
    class TextHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /** Each post gives a text row and a footer row. */
        var entries: List<NewsEntry> = emptyList()

        override fun getItemCount() = entries.size * 2

        override fun getItemViewType(position: Int) = position % 2

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            0 -> TextHolder(TextView(parent.context).apply { setPadding(24, 24, 24, 8) })
            else -> FooterHolder(parent).also {
                it.setRef("feed")
                it.setClickListener(this@FeedActivity)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = entries[position / 2]
            when (holder) {
                is TextHolder -> holder.view.text = (entry as? Post)?.let { "${it.owner.name}\n${it.text}" }
                is FooterHolder -> holder.bind(entry)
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
            adapter.entries = it
            adapter.notifyDataSetChanged()
        }, { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() })
    }

    override fun onDestroy() {
        NewsfeedController.notificationCenter().remove(onEntryChanged)
        loading?.dispose()
        super.onDestroy()
    }

    override fun onEntryClick(entry: NewsEntry) {
    }
}
