package com.vk.mediastore.system

/** An album (media store bucket) and its entries; bucket 0 is the album of all entries. */
data class AlbumEntry(val bucketId: Long, val name: String, val entries: List<MediaStoreEntry>) {
    override fun toString() = "$name (${entries.size})"
}
