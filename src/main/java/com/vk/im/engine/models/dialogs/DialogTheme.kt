package com.vk.im.engine.models.dialogs

/** A dialog's colour theme, by name. */
data class DialogTheme(val id: String) {
    companion object {
        private val default = DialogTheme("default")

        @JvmStatic
        fun getDefault() = default
    }
}
