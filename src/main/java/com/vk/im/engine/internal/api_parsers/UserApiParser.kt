/*
 * Turns an API user object into a User. Only "id" is required and throws when absent. Missing
 * names or photo become empty strings, a missing or other sex is UNKNOWN, and only an online value
 * of 1 counts as online.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.users.User
import com.vk.im.engine.models.users.UserSex
import org.json.JSONObject

object UserApiParser {

    /** An API user object; sex 1 is female, 2 male. */
    @JvmStatic
    fun parseUser(json: JSONObject) = User(
            json.getInt("id"),
            json.optString("first_name"),
            json.optString("last_name"),
            when (json.optInt("sex")) {
                1 -> UserSex.FEMALE
                2 -> UserSex.MALE
                else -> UserSex.UNKNOWN
            },
            json.optInt("online") == 1,
            json.optString("photo_100"))
}
