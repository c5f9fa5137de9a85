package com.vk.toggle

/** The feature toggles that are switched on. */
object FeatureManager {
    private val enabled = HashSet<Features.Type>()

    @JvmStatic
    fun isEnabled(type: Features.Type) = type in enabled

    @JvmStatic
    fun setEnabled(type: Features.Type, on: Boolean) {
        if (on) enabled.add(type) else enabled.remove(type)
    }
}
