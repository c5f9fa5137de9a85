package com.vk.api.apps

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** The games that the menu shows; the response object (`count`, `items`). */
class GamesGetFromMenu : ApiRequest<JSONObject>("apps.getFromMenu") {

    /** Asks for the games with the app fields that the menu shows. */
    fun prepare() {
        param("filter", "games")
        param("fields", "id,title")
    }

    override fun parse(response: JSONObject): JSONObject = response.getJSONObject("response")
}
