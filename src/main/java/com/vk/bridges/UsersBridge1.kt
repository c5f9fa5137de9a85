package com.vk.bridges

import android.content.Context

/** Profiles as the live chat opens them: handed on to [UsersBridgeProvider]. */
class UsersBridge1 {

    fun openProfile(context: Context, id: Int, fromLive: Boolean, ref: String?, trackCode: String?, source: String?) =
            UsersBridgeProvider.get().openProfile(context, id)

    companion object {
        private val instance = UsersBridge1()

        @JvmStatic
        fun instance() = instance
    }
}
