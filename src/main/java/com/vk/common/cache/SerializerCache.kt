package com.vk.common.cache

import com.vk.core.util.AppContextHolder
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.ConcurrentHashMap

/** Objects kept by key in memory and on disk (the app's cache folder), so they outlive the process. */
object SerializerCache {

    private val memory = ConcurrentHashMap<String, Any>()

    private fun file(key: String) = File(File(AppContextHolder.context.cacheDir, "serializer_cache").apply { mkdirs() }, key)

    private fun read(key: String): Any? = memory[key] ?: file(key).takeIf { it.exists() }?.let { file ->
        ObjectInputStream(file.inputStream().buffered()).use { it.readObject() }?.also { memory[key] = it }
    }

    /** The value under [key] on a background thread; completes without one when there is none. */
    @JvmStatic
    fun <T> load(key: String): Observable<T> = Observable.create<T> { emitter ->
        @Suppress("UNCHECKED_CAST")
        (read(key) as T?)?.let { emitter.onNext(it) }
        emitter.onComplete()
    }.subscribeOn(Schedulers.io())

    /** Like [load], but a missing value is an error (NoSuchElementException). */
    @JvmStatic
    fun <T> get(key: String): Observable<T> = load<T>(key).switchIfEmpty(Observable.error(NoSuchElementException(key)))

    /** Keeps [value] under [key]; null removes it. */
    @JvmStatic
    fun save(key: String, value: Any?) {
        if (value == null) {
            remove(key)
            return
        }
        memory[key] = value
        ObjectOutputStream(file(key).outputStream().buffered()).use { it.writeObject(value) }
    }

    /** The value under [key] at once, removed from the cache when [remove]; nothing when there is none. */
    @JvmStatic
    fun <T> load(key: String, remove: Boolean): Observable<T> {
        @Suppress("UNCHECKED_CAST")
        val value = read(key) as T? ?: return Observable.empty()
        if (remove) remove(key)
        return Observable.just(value)
    }

    @JvmStatic
    fun remove(key: String) {
        memory.remove(key)
        file(key).delete()
    }
}
