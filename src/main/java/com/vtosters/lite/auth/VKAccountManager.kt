package com.vtosters.lite.auth

import android.content.Context
import com.vk.bridges.AuthBridge

/** The signed-in account, kept by [AuthBridge]; uid 0 when nobody is signed in. */
object VKAccountManager {
    class Account {
        var uid: Int
            get() = AuthBridge.get().currentUserId()
            set(value) = AuthBridge.get().signIn(value)
    }

    private val current = Account()

    @JvmStatic
    fun current(): Account = current
}

object VKAuth {
    /** True when an account is signed in. */
    @JvmStatic
    fun ensureAuthorized(context: Context): Boolean = VKAccountManager.current().uid != 0
}
