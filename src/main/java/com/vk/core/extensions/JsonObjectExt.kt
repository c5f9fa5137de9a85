package com.vk.core.extensions

import org.json.JSONObject

object JsonObjectExt {
    /** The int under [name]; a boolean counts as 1 or 0, and a missing or other value gives [default]. */
    @JvmStatic
    fun optInt(json: JSONObject, name: String, default: Int): Int = when (val value = json.opt(name)) {
        is Boolean -> if (value) 1 else 0
        else -> json.optInt(name, default)
    }
}
