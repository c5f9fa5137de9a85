/*
 * The player's states; it starts IDLE until something is played.
 */
package com.vk.music.player

enum class PlayState { IDLE, PLAYING, PAUSED, STOPPED }
