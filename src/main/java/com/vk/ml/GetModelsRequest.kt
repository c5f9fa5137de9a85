package com.vk.ml

import com.vk.api.base.ApiRequest
import org.json.JSONObject
import java.util.Locale

/** The server's models for the named features (lower-case feature names) in the given model format version. */
class GetModelsRequest(features: List<String>, version: Int) : ApiRequest<List<MLServerModelDto>>("ml.getModels") {

    init {
        param("features", features.joinToString(","))
        param("version", version)
    }

    /** Items of features that this build doesn't know are left out. */
    override fun parse(response: JSONObject): List<MLServerModelDto> {
        val items = response.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { items.getJSONObject(it) }.mapNotNull { item ->
            val feature = MLFeatures.MLFeature.values().firstOrNull {
                it.name == item.getString("feature").uppercase(Locale.US)
            } ?: return@mapNotNull null
            MLServerModelDto(feature, item.getString("model_url"), item.getString("meta_url"),
                item.getInt("model_version"), item.getInt("meta_version"))
        }
    }
}
