package com.vk.common.cache

import io.reactivex.Observable
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/** Keeps objects serialized under a key, so what is loaded is a copy as it was saved. */
object SerializerCache {
    private val entries = HashMap<String, ByteArray>()

    @JvmStatic
    fun save(key: String, value: Any) {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(value as Serializable) }
        synchronized(entries) { entries[key] = bytes.toByteArray() }
    }

    /** The object saved under [key] (removed from the cache when [remove]); nothing when none is. */
    @JvmStatic
    fun <T> load(key: String, remove: Boolean): Observable<T> {
        val bytes = synchronized(entries) { if (remove) entries.remove(key) else entries[key] } ?: return Observable.empty()
        @Suppress("UNCHECKED_CAST")
        return Observable.fromCallable { ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() as T } }
    }
}
