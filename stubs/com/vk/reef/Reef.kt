// Stand-in for the Reef playback stats service: keeps the events it gets, in order.
package com.vk.reef

class Reef {
    val events = ArrayList<String>()

    fun event(name: String, vararg values: Any?) {
        events.add((listOf(name) + values).joinToString(" "))
    }
}
