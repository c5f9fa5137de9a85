package com.vk.profile.ui

import com.vk.navigation.Navigator

/** A user's or community's profile page. */
class BaseProfileFragment {
    class ProfileFragmentBuilder(ownerId: Int) : Navigator("com.vk.profile.ui.BaseProfileFragment") {
        init {
            args.putInt("id", ownerId)
        }
    }
}
