package com.vk.music.podcasts.episode

import com.vk.navigation.Navigator

/** A podcast episode's page. */
class PodcastEpisodeFragment {
    class Builder(ownerId: Int, id: Int) : Navigator("com.vk.music.podcasts.episode.PodcastEpisodeFragment") {
        init {
            args.putInt("owner_id", ownerId)
            args.putInt("id", id)
        }

        fun setTrackCode(trackCode: String?) = apply { args.putString("track_code", trackCode) }
    }
}
