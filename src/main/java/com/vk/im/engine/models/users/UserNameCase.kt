package com.vk.im.engine.models.users

/** The grammatical case a name is shown in: nominative or accusative. */
enum class UserNameCase {
    NOM, ACC
}
