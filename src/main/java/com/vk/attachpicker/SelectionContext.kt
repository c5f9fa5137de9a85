package com.vk.attachpicker

import com.vk.mediastore.system.MediaStoreEntry

/** The entries chosen on an attach screen, in the order they were chosen; the listener hears each change. */
class SelectionContext(private val listener: () -> Unit) {
    private val selected = ArrayList<MediaStoreEntry>()

    fun isSelected(entry: MediaStoreEntry) = entry in selected

    /** The 1-based order of the entry among the chosen ones, or 0. */
    fun indexOf(entry: MediaStoreEntry) = selected.indexOf(entry) + 1

    fun toggle(entry: MediaStoreEntry) {
        if (!selected.remove(entry)) selected.add(entry)
        listener()
    }

    fun count() = selected.size

    fun entries(): List<MediaStoreEntry> = selected
}
