package com.vk.im.ui.views

import android.view.View
import android.widget.ImageView
import com.vk.im.engine.models.Profile
import com.vk.im.ui.R

object OnlineExt {

    /** The online mark shows while the profile is online. */
    @JvmStatic
    fun bind(view: ImageView, profile: Profile) {
        view.setImageResource(R.drawable.vkim_ic_online)
        view.visibility = if (profile.online) View.VISIBLE else View.GONE
    }
}
