/*
 * Requests a post and its comments together. Once both arrive, it adds to a scroll view a text row
 * for the post and one for each comment, followed by a video thumbnail for each of that comment's
 * video attachments. The intent helper is the way in: it carries the owner and post ids that
 * onCreate reads back.
 */
package com.vk.newsfeed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.vk.api.wall.WallComment
import com.vk.api.wall.WallGetById
import com.vk.api.wall.WallGetComments
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.holders.attachments.comments.VideoThumbnailHolder
import com.vtosters.lite.R
import com.vtosters.lite.attachments.VideoAttachment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

/** A post's comments: the post, then each comment with its author, text and videos. */
class CommentsActivity : Activity() {
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.post_comments)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(list) })
        // Absent extras fall back to 0.
        val ownerId = intent.getIntExtra(OWNER_ID, 0)
        val postId = intent.getIntExtra(POST_ID, 0)
        // zip emits only once both requests have given a value, so the page is built in one pass
        // with both. An error from either request shows its message in a toast and adds nothing.
        loading = Observable.zip(WallGetById(ownerId, postId).toObservable(), WallGetComments(ownerId, postId).toObservable(),
                BiFunction { post: Post, comments: List<WallComment> -> post to comments })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (post, comments) -> show(list, post, comments) }, { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() })
    }

    private fun show(list: LinearLayout, post: Post, comments: List<WallComment>) {
        list.addView(text("${post.owner.name}\n${post.text}"))
        for (comment in comments) {
            list.addView(text("${comment.author.name}\n${comment.text}"))
            // Only video attachments get a view; attachments of other kinds are skipped.
            comment.attachments.filterIsInstance<VideoAttachment>().forEach {
                val holder = VideoThumbnailHolder(list)
                holder.setRef("comments")
                holder.bindAttachment(it, post)
                list.addView(holder.itemView)
            }
        }
    }

    private fun text(text: String) = TextView(this).apply {
        this.text = text
        setPadding(24, 24, 24, 8)
    }

    override fun onDestroy() {
        // Disposing stops show from running against a destroyed activity.
        loading?.dispose()
        super.onDestroy()
    }

    companion object {
        private const val OWNER_ID = "owner_id"
        private const val POST_ID = "post_id"

        fun intent(context: Context, post: Post): Intent =
                Intent(context, CommentsActivity::class.java).putExtra(OWNER_ID, post.ownerId).putExtra(POST_ID, post.postId)
    }
}
