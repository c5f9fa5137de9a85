package com.vk.im.engine.models.users

data class User(
        val id: Int,
        val firstName: String = "",
        val lastName: String = "",
        val sex: UserSex = UserSex.UNKNOWN
)
