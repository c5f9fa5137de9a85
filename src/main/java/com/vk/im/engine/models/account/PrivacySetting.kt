package com.vk.im.engine.models.account

/** Who may see a thing: a category ("all", "friends", "only_me", ...) with allowed and excluded owners. */
data class PrivacySetting(
        val category: String,
        val allowed: List<Int> = emptyList(),
        val excluded: List<Int> = emptyList()
)
