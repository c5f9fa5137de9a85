package com.vtosters.lite.auth

import android.content.Context

/** The signed-in account; uid 0 when nobody is signed in. */
object VKAccountManager {
    class Account(var uid: Int)

    private val current = Account(0)

    @JvmStatic
    fun current(): Account = current
}

object VKAuth {
    /** True when an account is signed in. */
    @JvmStatic
    fun ensureAuthorized(context: Context): Boolean = VKAccountManager.current().uid != 0
}
