/*
 * Stand-in for the app's sign-in (a service that isn't rebuilt here): the signed-in user is the one
 * that the start names, the `account.user_id` of the API data file.
 */
package com.vk.bridges

class AuthBridge {

    /** The signed-in account. */
    class Account {
        /** The separate Boom music app is not part of this program. */
        fun isBoomEnabled(): Boolean = false
    }

    @Volatile
    private var userId: Int = 0

    /** Signs in the user [id]. */
    fun signIn(id: Int) {
        userId = id
    }

    private val account = Account()

    fun currentUserId(): Int = userId

    fun isCurrentUser(id: Int): Boolean = id == userId

    fun getAccount(): Account = account

    companion object {
        private val instance = AuthBridge()

        @JvmStatic
        fun get() = instance
    }
}
