package com.vk.bridges

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.common.links.WEB_SITE

/** Users: opens a user's or a community's profile. */
class UsersBridgeProvider {

    /** Opens the profile of [id] (a community when negative) as a link. */
    fun openProfile(context: Context, id: Int) {
        val path = if (id < 0) "club${-id}" else "id$id"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${WEB_SITE}$path")))
    }

    companion object {
        private val instance = UsersBridgeProvider()

        @JvmStatic
        fun get() = instance
    }
}
