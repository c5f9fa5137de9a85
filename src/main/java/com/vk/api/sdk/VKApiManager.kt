package com.vk.api.sdk

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import org.json.JSONException
import org.json.JSONObject

/**
 * Executes API calls: hands each one to the transport, turns the API's error answer into
 * [VKApiExecutionException] and parses the rest with the call's parser.
 */
class VKApiManager(private val transport: Transport) {

    /** Sends a call to the API server and returns the response body. */
    fun interface Transport {
        fun execute(call: MethodCall): String
    }

    fun <T> execute(call: MethodCall, parser: VKApiResponseParser<T>): T {
        val body = transport.execute(call)
        val error = try {
            JSONObject(body).optJSONObject("error")
        } catch (e: JSONException) {
            throw VKApiIllegalResponseException(e)
        }
        if (error != null) {
            throw VKApiExecutionException(error.optInt("error_code"), call.method, error.optString("error_msg"))
        }
        return parser.parse(body)
    }

    companion object {
        /** The program's manager; the start creates it with the transport. */
        @JvmStatic
        lateinit var instance: VKApiManager
    }
}
