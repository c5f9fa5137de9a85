package com.vk.im.ui.components.dialogs_list

/** How the dialogs list is used; the dialogs screen opens dialogs and selects none. */
enum class SelectionMode {
    NONE
}
