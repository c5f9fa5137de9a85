/*
 * Gives each dialog-list filter a numeric id.
 */
package com.vk.im.engine.models.dialogs

/** Which dialogs the list shows. */
enum class DialogsFilter(val id: Int) {
    MAIN(0),
    REQUESTS(1),
    BUSINESS_NOTIFY(2);

    companion object {
        /**
         * An id that matches no filter, such as 7, gives the caller's default.
         */
        @JvmStatic
        fun fromId(id: Int, default: DialogsFilter): DialogsFilter = values().firstOrNull { it.id == id } ?: default
    }
}
