/*
 * Serves only as a navigation target: its Builder opens the screen by this class name with
 * owner_id and, when set, the launch context's value under refer.
 */
package com.vk.music.podcasts.page

import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.navigation.Navigator

/** A podcast's page. */
class PodcastFragment {
    class Builder(ownerId: Int) : Navigator("com.vk.music.podcasts.page.PodcastFragment") {
        init {
            args.putInt("owner_id", ownerId)
        }

        fun setLaunchContext(launchContext: MusicPlaybackLaunchContext) = apply { args.putString("refer", launchContext.value) }
    }
}
