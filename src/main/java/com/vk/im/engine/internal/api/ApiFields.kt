package com.vk.im.engine.internal.api

/** The fields that the engine asks the API for. */
class ApiFields private constructor() {

    /** A list of field names. */
    class Fields(private vararg val names: String) {
        fun asString(): String = names.joinToString(",")
    }

    fun userFields(): String = users.asString()

    companion object {
        /** The user fields that UserApiParser reads beyond the base ones. */
        @JvmField val users = Fields("sex", "online", "photo_100")

        @JvmField val instance = ApiFields()
    }
}
