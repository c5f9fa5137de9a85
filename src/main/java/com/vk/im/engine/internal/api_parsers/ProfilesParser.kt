/*
 * Collects the users of a response's "profiles" array into a ProfilesSimpleInfo keyed by user id.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.ProfilesSimpleInfo
import org.json.JSONObject

object ProfilesParser {

    /** The users of a response's "profiles". */
    @JvmStatic
    fun parse(json: JSONObject): ProfilesSimpleInfo {
        val info = ProfilesSimpleInfo()
        // A response without "profiles" gives an empty info.
        val profiles = json.optJSONArray("profiles") ?: return info
        for (i in 0 until profiles.length()) {
            val user = UserApiParser.parseUser(profiles.getJSONObject(i))
            // A repeated id keeps the last user read, because put replaces the earlier entry.
            info.users.put(user.id, user)
        }
        return info
    }
}
