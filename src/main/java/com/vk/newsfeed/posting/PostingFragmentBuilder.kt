/*
 * Builds an ACTION_EDIT intent for a post's web address, with a mode extra of post, reply or
 * suggest_ followed by the group id. It then starts that intent, with or without a request code.
 */
package com.vk.newsfeed.posting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.vk.dto.group.Group
import com.vk.dto.newsfeed.entries.Post
import com.vk.common.links.WEB_SITE

/** Opens the post editor for a post: an edit of its page. */
class PostingFragmentBuilder private constructor() {
    private var post: Post? = null
    private var mode = "post"

    /**
     * Each edit call sets both the post and the mode, so the last call wins. For example,
     * editSuggestion with group id 42 gives the mode suggest_42.
     */
    fun editReply(post: Post) = apply { this.post = post; mode = "reply" }

    fun editSuggestion(post: Post, group: Group) = apply { this.post = post; mode = "suggest_${group.id}" }

    fun editPost(post: Post) = apply { this.post = post; mode = "post" }

    private fun intent() = Intent(Intent.ACTION_EDIT, Uri.parse("${WEB_SITE}${post?.linkPath}")).putExtra("mode", mode)

    fun open(activity: Activity) = activity.startActivity(intent())

    fun openForResult(activity: Activity, requestCode: Int) = activity.startActivityForResult(intent(), requestCode)

    companion object {
        @JvmStatic
        fun create() = PostingFragmentBuilder()
    }
}
