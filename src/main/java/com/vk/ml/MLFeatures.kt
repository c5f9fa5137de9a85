package com.vk.ml

object MLFeatures {

    /** The features that use an on-device model; the server lists models by lower-case name. */
    enum class MLFeature {
        BRANDS,
        MASKS
    }
}
