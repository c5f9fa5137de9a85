/*
 * Saves a post to the user's favorites with the fave.addPost API call, tagging it with where the
 * fave was made, and shows any request error as a toast.
 */
package com.vk.fave

import android.content.Context
import android.widget.Toast
import com.vk.api.base.BoolApiRequest
import com.vk.dto.newsfeed.entries.Post
import com.vk.fave.entities.FaveMetaInfo
import com.vk.log.L
import shared.vk.data.fave.Favable

object FaveController {

    /** Saves [item] to favorites; a failure is shown. */
    fun addFave(context: Context, item: Favable, meta: FaveMetaInfo) {
        // Only a Post can be saved; any other item is logged as a warning and nothing is sent.
        val post = item as? Post ?: return L.w("Can't add to fave $item")
        BoolApiRequest("fave.addPost").param("owner_id", post.ownerId).param("id", post.postId)
                .param("ref", meta.ref).param("source", meta.source).toUiObservable()
                .subscribe({ }, { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() })
    }
}
