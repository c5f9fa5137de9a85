package com.vk.menu

import com.vk.api.base.ApiRequest
import com.vk.api.sdk.VKApiManager
import com.vk.common.cache.SerializerCache
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.menu.MenuItem
import com.vk.dto.menu.MenuResponse
import org.json.JSONArray
import org.json.JSONObject

object MenuUtils {

    /** The apps of a menu response. */
    class AppsResponse(val menu: List<ApiApplication>)

    /** The id that a menu entry of this name stands under. */
    @JvmStatic
    fun getMenuId(name: String): Int = name.hashCode()

    /** The games of the menu's response, kept for the next [MenuCache.subscribeGames] while they are fresh. */
    @JvmStatic
    fun mapResponseFull(response: JSONObject): AppsResponse {
        val items = response.optJSONArray("items") ?: JSONArray()
        val games = AppsResponse((0 until items.length()).map { items.getJSONObject(it) }.map { ApiApplication(it.getInt("id"), it.optString("title")) })
        SerializerCache.save("key_menu_games_list", games.menu)
        return games
    }

    /** Loads the main menu from the API, blocking, and keeps it for the next start. */
    @JvmStatic
    fun loadMenu(): MenuResponse {
        val response = object : ApiRequest<MenuResponse>("execute.getMenu") {
            override fun parse(response: JSONObject): MenuResponse {
                val menu = response.getJSONObject("response")
                return MenuResponse(parseItems(menu.optJSONArray("items")), parseItems(menu.optJSONArray("more_items")))
            }
        }.execute(VKApiManager.instance)
        SerializerCache.save("key_menu_cache_serialization", response)
        return response
    }

    @JvmStatic
    fun parseItems(items: JSONArray?): List<MenuItem> =
        (0 until (items?.length() ?: 0)).map { items!!.getJSONObject(it) }.map { MenuItem(it.getString("name"), it.optBoolean("is_visible", true)) }
}
