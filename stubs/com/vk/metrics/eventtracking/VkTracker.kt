// Stand-in for the analytics service's tracker (an outside service that can't be had here): it
// keeps the events and exceptions it gets in memory and logs each one, so a run can show them.
package com.vk.metrics.eventtracking

import com.vk.log.L
import java.util.concurrent.CopyOnWriteArrayList

object VkTracker : Tracker {
    val events = CopyOnWriteArrayList<Event>()
    val exceptions = CopyOnWriteArrayList<Throwable>()

    @Synchronized
    override fun track(event: Event) {
        if (event.logType != null && events.any { it.name == event.name }) return
        events.add(event)
        L.logInfo("tracked event", event)
    }

    fun logEvent(name: String) = track(Event.newBuilder().setName(name).build())

    fun logException(throwable: Throwable) {
        exceptions.add(throwable)
        L.logInfo("tracked exception", throwable)
    }
}
