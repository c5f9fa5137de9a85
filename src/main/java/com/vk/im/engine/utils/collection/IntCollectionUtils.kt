package com.vk.im.engine.utils.collection

object IntCollectionUtils {

    /** The collection's values, in order, in chunks of at most [chunkSize]. */
    @JvmStatic
    fun splitIntoChunks(values: IntCollection, chunkSize: Int): Iterable<IntCollection> =
            values.chunked(chunkSize).map { IntArrayList(it) }
}
