/* Part of the API server stand-in (see ApiServer): the on-device ML models' list, over the store's "ml_models". */
package apiserver

import org.json.JSONArray
import org.json.JSONObject

class MlArea : ApiArea {

    override fun register(server: ApiServer) {
        server.method("ml.getModels") { call ->
            val features = call.param("features").split(",").map { it.trim() }
            val version = call.intParam("version")
            val models = call.array("ml_models")
            val items = JSONArray()
            (0 until models.length()).map { models.getJSONObject(it) }
                .filter { it.optString("feature") in features && it.optInt("version", version) == version }
                .forEach { items.put(it) }
            JSONObject().put("count", items.length()).put("items", items)
        }
    }
}
