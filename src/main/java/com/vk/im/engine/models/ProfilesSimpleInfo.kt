package com.vk.im.engine.models

import android.util.SparseArray
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.users.User

/** The users that a response names, by id. */
class ProfilesSimpleInfo(val users: SparseArray<User> = SparseArray(), val groups: SparseArray<Group> = SparseArray()) {

    fun usersSparseArray(): SparseArray<User> = users

    /** The profile of a user member; null for other members and unknown users. */
    fun getProfile(member: Member): Profile? = when (member.type) {
        MemberType.USER -> users.get(member.id)
        MemberType.GROUP -> groups.get(member.id)
        else -> null
    }

    fun forEachProfile(action: (Profile) -> Unit) {
        for (i in 0 until users.size()) action(users.valueAt(i))
        for (i in 0 until groups.size()) action(groups.valueAt(i))
    }
}
