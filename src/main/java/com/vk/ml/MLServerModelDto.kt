package com.vk.ml

/** One model as the server lists it: where its archives are and their versions. */
data class MLServerModelDto(
    val feature: MLFeatures.MLFeature,
    val modelUrl: String,
    val metaUrl: String,
    val modelVersion: Int,
    val metaVersion: Int
)
