/*
 * Reads and writes private SharedPreferences files by name. When a key is absent, the lookup falls
 * back to a default registered for that file and key. A Builder collects defaults, storing numbers
 * as Long and anything else as String. commit merges them into a shared map under a lock, and a
 * later commit overrides an earlier one for the same key.
 */
package com.vk.core.preference

import android.content.Context
import android.content.SharedPreferences
import com.vk.core.util.AppContextHolder

/** Values kept in named preference files, with defaults that a [Builder] registers. */
object Preference {

    enum class Type { String, Number }

    private val defaults = HashMap<String, HashMap<String, Any>>()

    /** Registers defaults for keys of the file [prefsName]; [commit] makes them count. */
    class Builder(private val prefsName: String) {
        private val values = HashMap<String, Any>()

        fun add(type: Type, key: String?, default: Any): Builder {
            if (key == null) return this
            // Numbers are widened to Long so that getLong's cast finds them: an Int 5 is kept as
            // 5L. A non-Number default passed with Type.Number throws ClassCastException.
            values[key] = if (type == Type.Number) (default as Number).toLong() else default.toString()
            return this
        }

        fun commit() {
            synchronized(defaults) { defaults.getOrPut(prefsName) { HashMap() }.putAll(values) }
        }
    }

    @JvmStatic
    fun prefs(prefsName: String): SharedPreferences =
        AppContextHolder.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    private fun default(prefsName: String, key: String): Any? = synchronized(defaults) { defaults[prefsName]?.get(key) }

    @JvmStatic
    fun getString(prefsName: String, key: String): String? =
        prefs(prefsName).getString(key, default(prefsName, key) as? String)

    @JvmStatic
    fun putString(prefsName: String, key: String, value: String?) = prefs(prefsName).edit().putString(key, value).apply()

    @JvmStatic
    fun getLong(prefsName: String, key: String, default: Long): Long =
        prefs(prefsName).getLong(key, default(prefsName, key) as? Long ?: default)

    @JvmStatic
    fun putLong(prefsName: String, key: String, value: Long) = prefs(prefsName).edit().putLong(key, value).apply()

    @JvmStatic
    fun remove(prefsName: String, key: String?) = prefs(prefsName).edit().remove(key).apply()
}
