package com.vk.ml.model.base

import com.vk.ml.MLFeatures
import com.vk.ml.MLModelDto

/** Gives the stored model of a feature, or null when there is none. */
interface ModelDtoProvider {
    fun getModel(feature: MLFeatures.MLFeature): MLModelDto?
}
