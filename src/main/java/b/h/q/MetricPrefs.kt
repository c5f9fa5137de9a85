/*
 * Holds one process-wide handle to the private "analytics" preferences; before init, or with an
 * empty key, writes do nothing and reads return defaults.
 */
package b.h.q

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

object MetricPrefs {
    private var preferences: SharedPreferences? = null

    fun init(context: Context) {
        // Only the first init call's context is used; later calls are ignored.
        if (preferences == null) {
            preferences = context.getSharedPreferences("analytics", Context.MODE_PRIVATE)
        }
    }

    fun putString(key: String, value: String) {
        if (!TextUtils.isEmpty(key) && preferences != null) {
            preferences?.edit()?.putString(key, value)?.apply()
        }
    }

    fun putBoolean(key: String, value: Boolean) {
        if (!TextUtils.isEmpty(key) && preferences != null) {
            preferences?.edit()?.putBoolean(key, value)?.apply()
        }
    }

    fun getBoolean(key: String): Boolean {
        return if (!TextUtils.isEmpty(key) && preferences != null) preferences!!.getBoolean(key, false) else false
    }

    fun getString(key: String): String {
        return if (!TextUtils.isEmpty(key) && preferences != null) preferences!!.getString(key, "")!! else ""
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return try {
            // Ints are stored as strings; "12" yields 12, while "abc", or preferences not yet
            // initialised, yields defaultValue.
            preferences!!.getString(key, defaultValue.toString())!!.toInt()
        } catch (e: Exception) {
            defaultValue
        }
    }
}
