/*
 * Presents a user as a Profile; the stored first and last names come back the same for every
 * grammatical case.
 */
package com.vk.im.engine.models.users

import com.vk.im.engine.models.Profile

data class User(
        override val id: Int,
        val firstName: String = "",
        val lastName: String = "",
        val sex: UserSex = UserSex.UNKNOWN,
        override val online: Boolean = false,
        override val photo100: String = ""
) : Profile {
    override fun getFirstName(case: UserNameCase) = firstName

    override fun getLastName(case: UserNameCase) = lastName
}
