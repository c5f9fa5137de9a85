/* Part of the API server stand-in (see ApiServer): the menus and the menu's games, over the store's "menu", "super_app_menu" and "menu_games". */
package apiserver

import org.json.JSONArray
import org.json.JSONObject

class MenuArea : ApiArea {

    override fun register(server: ApiServer) {
        server.method("execute.getMenu") { call -> call.obj("menu") }
        server.method("execute.getSuperAppMenu") { call -> call.obj("super_app_menu") }
        server.method("apps.getFromMenu") { call ->
            if (call.param("filter") != "games") throw ApiError(100, "One of the parameters specified was missing or invalid: filter")
            val fields = call.params["fields"].orEmpty().split(",").map { it.trim() }
            val games = call.array("menu_games")
            val items = JSONArray()
            (0 until games.length()).map { games.getJSONObject(it) }.forEach { game ->
                items.put(JSONObject().also { out -> fields.filter { game.has(it) }.forEach { out.put(it, game.get(it)) } })
            }
            JSONObject().put("count", items.length()).put("items", items)
        }
    }
}
