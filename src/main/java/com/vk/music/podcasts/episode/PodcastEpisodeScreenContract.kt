package com.vk.music.podcasts.episode

import com.vk.dto.hints.Hint
import com.vk.music.player.PlayerModel

/** What a podcast episode's screen gives the views that show the episode. */
interface PodcastEpisodeScreenContract {
    fun getPlayerModel(): PlayerModel

    fun isDescriptionExpanded(): Boolean

    fun expandDescription()

    fun getHint(): Hint?

    fun canShowHint(): Boolean
}
