package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.lp.LpEvent
import org.json.JSONArray

object LpEventParser {

    /**
     * Long-poll events, each an array that starts with its type. The request's tag and whether the
     * events come live or from history, events only or full, describe the request; each event
     * reads the same either way.
     */
    @JvmStatic
    fun parse(events: JSONArray, requestTag: Int, isLive: Boolean, eventsOnly: Boolean): List<LpEvent> =
            (0 until events.length()).map { i ->
                val e = events.getJSONArray(i)
                when (val type = e.getInt(0)) {
                    2, 3 -> LpEvent.MsgFlags(e.getInt(1), e.getInt(2), e.getInt(3), type == 2)
                    4 -> LpEvent.MsgNew(e.getInt(1), e.getInt(2), e.getInt(3), e.getLong(4) * 1000, e.optString(5))
                    6, 7 -> LpEvent.Read(e.getInt(1), e.getInt(2), type == 6)
                    else -> LpEvent.Other(type)
                }
            }
}
