package com.vk.music.player

/** What the player can be asked to do with the current queue. */
enum class PlayerAction { changeTrackNext }
