package com.vk.im.engine.models

import android.util.SparseArray
import com.vk.im.engine.models.users.User

/** The users that a response names, by id. */
class ProfilesSimpleInfo(val users: SparseArray<User> = SparseArray()) {

    fun usersSparseArray(): SparseArray<User> = users

    /** The profile of a user member; null for other members and unknown users. */
    fun getProfile(member: Member): Profile? = if (member.type == MemberType.USER) users.get(member.id) else null
}
