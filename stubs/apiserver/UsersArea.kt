/* Part of the API server stand-in (see ApiServer): the users' methods, over the store's "users". */
package apiserver

import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class UsersArea : ApiArea {

    override fun register(server: ApiServer) {
        server.method("users.get") { call ->
            val ids = call.param("user_ids").split(",").map { it.trim().toIntOrNull() ?: throw ApiError(113, "Invalid user id") }
            val fields = call.params["fields"].orEmpty()
            JSONArray().also { out -> ids.mapNotNull { findUser(call.store, it) }.forEach { out.put(userView(it, fields)) } }
        }
    }

    companion object {
        private val BASE_FIELDS = listOf("id", "first_name", "last_name", "deactivated", "is_closed")

        fun findUser(store: JSONObject, id: Int): JSONObject? {
            val users = store.optJSONArray("users") ?: return null
            return (0 until users.length()).map { users.getJSONObject(it) }.firstOrNull { it.optInt("id") == id }
        }

        /** The stored user with the base fields and those of the comma-separated [fields] that it has. */
        fun userView(user: JSONObject, fields: String): JSONObject {
            val view = JSONObject()
            (BASE_FIELDS + fields.split(",").map { it.trim() }).filter { user.has(it) }.forEach { view.put(it, address(user.get(it))) }
            return view
        }

        /** A photo of the data file given as `file:` and a path under the working directory (stubs/im/) goes out as a file URI. */
        private fun address(value: Any): Any =
            if (value is String && value.startsWith("file:") && !value.startsWith("file:/")) File(value.removePrefix("file:")).absoluteFile.toURI().toString() else value
    }
}
