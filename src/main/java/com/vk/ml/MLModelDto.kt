package com.vk.ml

/** One stored model: the feature's ordinal, the model file's path and the meta JSON, with versions. */
data class MLModelDto(
    val featureId: Int,
    val modelPath: String,
    val modelVersion: Int,
    val meta: String,
    val metaVersion: Int
)
