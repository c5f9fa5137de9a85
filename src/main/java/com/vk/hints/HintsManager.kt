package com.vk.hints

/** The help hints that the user has seen (in memory, for the run). */
object HintsManager {
    private val shown = HashSet<String>()

    @JvmStatic
    fun markShown(id: String) {
        shown.add(id)
    }

    @JvmStatic
    fun isShown(id: String) = id in shown
}
