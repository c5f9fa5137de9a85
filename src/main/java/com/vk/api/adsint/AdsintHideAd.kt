package com.vk.api.adsint

import com.vk.api.base.BoolApiRequest

/** Hides an ad of the feed. */
class AdsintHideAd(adData: String?, objectType: ObjectType) : BoolApiRequest("adsint.hideAd") {

    enum class ObjectType { ad }

    init {
        param("ad_data", adData)
        param("object_type", objectType.name)
    }

    /** Marks the call as made by the app itself. */
    fun markInternal() {
        param("internal", true)
    }
}
