/*
 * Reads the message, message-request and business-notify counters; each missing count is 0.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.messages.MsgCounters
import org.json.JSONObject

object MsgCountersParser {

    @JvmStatic
    fun parse(json: JSONObject) = MsgCounters(json.optInt("messages"), json.optInt("message_requests"), json.optInt("business_notify"))
}
