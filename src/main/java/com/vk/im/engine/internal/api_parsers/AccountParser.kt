/*
 * Reads a privacy setting's JSON into a PrivacySetting with its allowed and excluded owner ids.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.account.PrivacySetting
import org.json.JSONArray
import org.json.JSONObject

object AccountParser {

    /** A privacy object: {"category": ..., "owners": {"allowed": [ids], "excluded": [ids]}}. */
    @JvmStatic
    fun parsePrivacySetting(json: JSONObject): PrivacySetting {
        val owners = json.optJSONObject("owners")
        // A missing "owners" object leaves both lists empty, and a missing category reads as
        // "all".
        return PrivacySetting(json.optString("category", "all"), ids(owners?.optJSONArray("allowed")), ids(owners?.optJSONArray("excluded")))
    }

    /**
     * A missing array gives an empty list; an entry that is not an integer makes getInt throw.
     */
    private fun ids(array: JSONArray?): List<Int> = if (array == null) emptyList() else (0 until array.length()).map { array.getInt(it) }
}
