// Stand-in for the analytics SDK's tracker interface (an outside service).
package com.vk.metrics.eventtracking

interface Tracker {
    fun track(event: Event)
}
