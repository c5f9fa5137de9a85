package com.vk.im.ui.formatters

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.users.UserNameCase

/** The name a member is shown under: first and last name in the given case, "…" when the member is unknown. */
class DisplayNameFormatter {

    fun format(member: Member, info: ProfilesSimpleInfo, case: UserNameCase): String = format(info.getProfile(member), case)

    fun format(profile: Profile?, case: UserNameCase = UserNameCase.NOM): String {
        profile ?: return format()
        return listOf(profile.getFirstName(case), profile.getLastName(case)).filter { it.isNotEmpty() }.joinToString(" ")
    }

    fun format(): String = "\u2026"
}
