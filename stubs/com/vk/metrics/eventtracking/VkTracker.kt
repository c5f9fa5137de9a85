// Stand-in for the analytics event tracker: keeps the events it gets, so a run can show them.
package com.vk.metrics.eventtracking

object VkTracker {
    val events = ArrayList<Event>()

    fun track(event: Event) {
        synchronized(events) { events.add(event) }
    }
}
