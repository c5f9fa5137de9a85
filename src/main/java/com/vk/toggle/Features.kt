/*
 * Names the feature toggles that FeatureManager switches on and checks.
 */
package com.vk.toggle

object Features {
    enum class Type { FEATURE_REEF, FEATURE_PODCASTS_PAGE }
}
