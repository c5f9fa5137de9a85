package com.vk.newsfeed.holders

import android.content.Context
import com.vk.dto.newsfeed.Likable
import com.vk.newsfeed.controllers.PostsController

/** The footer's form of [PostsController.setLiked]: [ref] is the screen's name. */
fun PostsController.setLikedWithCallback(item: Likable, like: Boolean, context: Context, ref: String?) =
        setLiked(item, like, context, ref.orEmpty())
