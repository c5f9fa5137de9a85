package com.vk.im.ui.components.dialogs_list

/** How the dialogs list is used: to open dialogs, or to pick one or several. */
enum class SelectionMode {
    NONE,
    SINGLE,
    MULTIPLE
}
