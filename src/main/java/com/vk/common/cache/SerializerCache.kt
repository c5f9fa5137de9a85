package com.vk.common.cache

import com.vk.core.util.AppContextHolder
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/** Objects kept by key in memory and on disk (the app's cache folder), so they outlive the process. */
object SerializerCache {

    private val memory = ConcurrentHashMap<String, Any>()

    private fun file(key: String) = File(File(AppContextHolder.context.cacheDir, "serializer_cache").apply { mkdirs() }, key)

    private fun read(key: String): Any? = memory[key] ?: file(key).takeIf { it.exists() }?.let { file ->
        ObjectInputStream(file.inputStream().buffered()).use { it.readObject() }?.also { memory[key] = it }
    }

    /**
     * The value under [key] on a background thread; null when there is none, so that a subscriber (the menu cache)
     * goes on to load it from the API.
     */
    @JvmStatic
    fun <T : Any> load(key: String): Observable<T> = object : Observable<T>() {
        override fun subscribeActual(observer: Observer<in T>) {
            observer.onSubscribe(Disposables.empty())
            // handed on as Java's (nullable) T: a missing value reaches the subscriber as null
            @Suppress("UNCHECKED_CAST")
            observer.onNext(Collections.singletonList<T>(read(key) as T?)[0])
            observer.onComplete()
        }
    }.subscribeOn(Schedulers.io())

    /** The value under [key] on a background thread; a missing value is an error (NoSuchElementException). */
    @JvmStatic
    fun <T> get(key: String): Observable<T> = Observable.fromCallable {
        @Suppress("UNCHECKED_CAST")
        read(key) as T? ?: throw NoSuchElementException(key)
    }.subscribeOn(Schedulers.io())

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
