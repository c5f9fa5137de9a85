package com.vk.music.common

import com.vk.dto.music.MusicTrack

/** The pages (the user, the user's communities) chosen to show music on, and the track chosen with them. */
class SelectedOwnersModel {
    private val ownerIds = LinkedHashSet<Int>()

    var track: MusicTrack? = null
        private set

    fun getSelectedOwnerIds(): Collection<Int> = ownerIds.toList()

    fun setSelectedOwnerIds(ids: List<Int>, track: MusicTrack?) {
        ownerIds.clear()
        ownerIds.addAll(ids)
        this.track = track
    }
}
