/*
 * Presents a community as a Profile: its whole name serves as the first name and the last name is
 * empty, whatever case is asked for.
 */
package com.vk.im.engine.models.groups

import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.users.UserNameCase

/** A community that a message comes from or names. */
data class Group(override val id: Int, val name: String = "", override val online: Boolean = false) : Profile {
    override val type get() = MemberType.GROUP

    override fun getFirstName(case: UserNameCase) = name

    override fun getLastName(case: UserNameCase) = ""
}
