/*
 * A user's sex; User takes UNKNOWN as its default.
 */
package com.vk.im.engine.models.users

enum class UserSex {
    UNKNOWN, FEMALE, MALE
}
