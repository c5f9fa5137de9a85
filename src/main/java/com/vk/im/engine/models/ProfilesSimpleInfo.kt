package com.vk.im.engine.models

import android.util.SparseArray
import com.vk.im.engine.models.users.User

/** The users that a response names, by id. */
class ProfilesSimpleInfo(val users: SparseArray<User> = SparseArray()) {

    fun usersSparseArray(): SparseArray<User> = users
}
