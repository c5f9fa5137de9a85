package com.vk.im.engine.models

import com.vk.im.engine.models.users.UserNameCase

/** Someone a dialog or a contact row shows: a name in a case, an avatar and online state. */
interface Profile {
    val id: Int
    val type: MemberType get() = MemberType.USER
    val online: Boolean
    /** The avatar's address, empty when there is no photo. */
    val photo100: String get() = ""

    fun getFirstName(case: UserNameCase): String
    fun getLastName(case: UserNameCase): String
}
