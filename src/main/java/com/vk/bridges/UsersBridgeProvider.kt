package com.vk.bridges

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Users: opens a user's or a community's profile. */
class UsersBridgeProvider {

    /** Opens the profile of [id] (a community when negative) as a link. */
    fun openProfile(context: Context, id: Int) {
        val path = if (id < 0) "club${-id}" else "id$id"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/$path")))
    }

    companion object {
        private val instance = UsersBridgeProvider()

        @JvmStatic
        fun get() = instance
    }
}
