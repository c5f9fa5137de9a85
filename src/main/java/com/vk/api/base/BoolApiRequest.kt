package com.vk.api.base

import org.json.JSONObject

/** A request whose answer is 1 on success. */
open class BoolApiRequest(method: String) : ApiRequest<Boolean>(method) {
    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
