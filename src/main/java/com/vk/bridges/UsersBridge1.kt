package com.vk.bridges

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Profiles: the program has no profile screen, so a profile opens as its web address. */
class UsersBridge1 {

    fun openProfile(context: Context, id: Int, fromLive: Boolean, ref: String?, trackCode: String?, source: String?) {
        val path = if (id < 0) "club${-id}" else "id$id"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/$path")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        private val instance = UsersBridge1()

        @JvmStatic
        fun instance() = instance
    }
}
