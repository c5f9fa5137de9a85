/*
 * Builds and runs the execute.imGetLongPollHistoryExtended call, which fetches long-poll history
 * since a client pts, and turns the JSON reply into a Response. A Builder collects the arguments,
 * and the private constructor copies them and rejects bad values. execute puts them into a
 * MethodCall with fixed lp and api versions, and VKApiManager hands the raw reply text to
 * ResponseParser. The parser always reads the live long-poll server data, counters and privacy
 * settings, but reads events, messages and users only when the reply reports no gap and carries a
 * history object.
 */
package com.vk.im.engine.internal.f.e

import android.os.SystemClock
import android.util.SparseArray
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.internal.ApiCommand
import com.vk.api.sdk.okhttp.RequestTag
import com.vk.core.extensions.JsonObjectExt
import com.vk.core.extensions.SparseArrayExt
import com.vk.im.engine.internal.api_parsers.AccountParser
import com.vk.im.engine.internal.api_parsers.LpEventParser
import com.vk.im.engine.internal.api_parsers.MsgApiParser
import com.vk.im.engine.internal.api_parsers.MsgCountersParser
import com.vk.im.engine.internal.api_parsers.ProfilesParser
import com.vk.im.engine.internal.api.ApiFields
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.account.PrivacySetting
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgCounters
import com.vk.im.engine.models.users.User
import com.vk.im.engine.models.lp.LpEvent
import org.json.JSONException
import org.json.JSONObject

/**
 * Calls execute.imGetLongPollHistoryExtended.
 */
class ExecuteImGetLongPollHistoryExtendedApiCmd private constructor(builder: Builder) : ApiCommand<ExecuteImGetLongPollHistoryExtendedApiCmd.Response>() {

    /**
     * Values are copied once from the builder into vals, so changing the builder afterwards does
     * not affect a command that is already built.
     */
    private val pts = builder.pts
    private val eventsLimit = builder.eventsLimit
    /**
     * The builder's isFull value is stored here as eventsOnly and is never sent as a request
     * parameter; it only reaches the parser, which passes it on to LpEventParser.
     */
    private val eventsOnly = builder.isFull
    private val messagesLimit = builder.messagesLimit
    private val deviceId = builder.deviceId
    private val lang = builder.lang
    private val requestTag = builder.requestTag
    private val skipCache = builder.skipCache
    private val tag = builder.tag

    /**
     * The builder defaults are -1 for pts and both limits and an empty deviceId, so construction
     * throws IllegalArgumentException unless setPts, setEventsLimit, setMessagesLimit and
     * setDeviceId were each called with valid values; lang and the tags are not checked.
     */
    init {
        require(pts > 0) { "Illegal pts value: $pts" }
        require(eventsLimit > 0) { "Illegal eventsLimit value: $eventsLimit" }
        require(messagesLimit > 0) { "Illegal msgLimit value: $messagesLimit" }
        require(deviceId.isNotBlank()) { "Illegal deviceId value: $deviceId" }
    }

    override fun execute(manager: VKApiManager): Response {
        val call = MethodCall.Builder()

        call.method("execute.imGetLongPollHistoryExtended")
        call.param("client_max_pts", pts)
        call.param("events_limit", eventsLimit)
        call.param("messages_limit", messagesLimit)
        call.param("user_fields", ApiFields.instance.userFields())
        call.param("device_id", deviceId)
        call.param("lang", lang)
        call.param("lp_version", LP_VERSION)
        call.param("api_version", API_VERSION)
        call.param("func_v", 9)

        // The same skipCache flag is applied to the call and also packed into the RequestTag,
        // together with the numeric requestTag and the optional string tag.
        call.skipCache(skipCache)
        call.tag(RequestTag(requestTag, skipCache, tag))

        // requestTag is also given to the parser, which forwards it to LpEventParser when events
        // are parsed.
        return manager.execute(call.build(), ResponseParser(requestTag, eventsOnly))
    }

    /**
     * @property serverTimeMs время сервера в миллисекундах
     * @property lpLiveServer адрес сервера
     * @property lpLiveKey ключ сессии
     * @property lpLiveTs номер последнего события
     */
    data class Response(
            val serverTimeMs: Long,
            val lpLiveServer: String,
            val lpLiveKey: String,
            val lpLiveTs: Long,
            val lpNewPts: Long,
            val counters: MsgCounters,
            val businessNotifyEnabled: Boolean,
            val onlinePrivacySettings: PrivacySetting,
            val isFull: Boolean,
            val events: List<LpEvent>,
            val messages: SparseArray<Msg>,
            val users: SparseArray<User>,
            val parseDuration: Long
    )

    /**
     * Реализация парсера ответа
     * @property requestTag тэг запроса
     */
    private class ResponseParser(private val requestTag: Int,
                                 private val eventsOnly: Boolean) : VKApiResponseParser<Response> {

        override fun parse(response: String): Response {
            try {
                // elapsedRealtime is monotonic, so parseDuration is not skewed by wall-clock
                // changes; the span covers the whole parse, including profile and message parsing.
                val outerWatch = elapsedRealtime()

                val rootJsonResponse = JSONObject(response).getJSONObject("response")

                // server_time arrives in seconds, so for example 1500000000 becomes 1500000000000
                // ms.
                val serverTime = rootJsonResponse.getLong("server_time") * 1000
                val jsonServer = rootJsonResponse.getJSONObject("server")
                val lpLiveServer = jsonServer.getString("server")
                val lpLiveKey = jsonServer.getString("key")
                val lpLiveTs = jsonServer.getLong("ts")
                // pts is optional and becomes 0 when absent, while server, key and ts are required
                // and throw JSONException if missing.
                val lpNewPts = jsonServer.optLong("pts", 0L)

                val counters = MsgCountersParser.parse(rootJsonResponse.getJSONObject("counters"))
                // Only the value 1 counts as enabled; a missing field reads as 0 and gives false.
                val businessNotifyEnabled = JsonObjectExt.optInt(rootJsonResponse, "business_notify_enabled", 0) == 1
                val onlinePrivacySettings = AccountParser.parsePrivacySetting(rootJsonResponse.getJSONObject("online_privacy_settings"))

                // This is true when has_spaces_before is 0, that is, when the server reports no
                // gap before the returned history.
                val hasSpacesBefore = rootJsonResponse.getInt("has_spaces_before") == 0
                // История разбирается, только если перед ней нет пропусков и объект history присутствует
                val hasHistory = hasSpacesBefore && rootJsonResponse.optJSONObject("history") != null

                val events: List<LpEvent>
                var messages = SparseArrayExt.emptySparseArray<Msg>()
                var profilesInfo = ProfilesSimpleInfo()

                // When this is false, events and messages stay empty and the Response reports
                // isFull as false.
                if (hasHistory) {
                    val jsonHistory = rootJsonResponse.getJSONObject("history")

                    // The events array sits under history.history; if it is missing, events become
                    // an empty list instead of the parse failing.
                    val jsonEvents = jsonHistory.optJSONArray("history")
                    events = jsonEvents
                            ?.let { LpEventParser.parse(it, requestTag, false, eventsOnly) }
                            ?: emptyList()

                    // Profiles are parsed before messages because each message is parsed with this
                    // profilesInfo.
                    profilesInfo = ProfilesParser.parse(jsonHistory)

                    // A missing messages object leaves the empty SparseArray, but a messages
                    // object without an items array throws JSONException.
                    jsonHistory.optJSONObject("messages")
                            ?.getJSONArray("items")
                            ?.also {
                                // The array is sized to the item count; a later item with the same
                                // local id replaces an earlier one.
                                messages = SparseArray(it.length())
                                val len = it.length()
                                for (i in 0 until len) {
                                    val item = it.getJSONObject(i)
                                    val msg = MsgApiParser.parse(item, profilesInfo)
                                    messages.put(msg.getLocalId(), msg)
                                }
                            }
                } else {
                    events = emptyList()
                }

                val parseDuration = elapsedRealtime() - outerWatch
                // hasHistory is returned as isFull; users come from profilesInfo, which is still
                // the default ProfilesSimpleInfo when no history was parsed.
                return Response(serverTime, lpLiveServer, lpLiveKey, lpLiveTs, lpNewPts, counters,
                        businessNotifyEnabled, onlinePrivacySettings, hasHistory, events, messages, profilesInfo.usersSparseArray(), parseDuration)
            } catch (e: JSONException) {
                // Only JSONException is wrapped, so the API layer sees a malformed reply as
                // VKApiIllegalResponseException; other exceptions thrown by the nested parsers
                // pass through unchanged.
                throw VKApiIllegalResponseException(e)
            }
        }

        private fun elapsedRealtime(): Long {
            return SystemClock.elapsedRealtime()
        }
    }

    /**
     * Builder for [ExecuteImGetLongPollHistoryExtendedApiCmd]
     *
     * @see [Response]
     * @see [ResponseParser]
     * @see [ApiCommand]
     */
    class Builder {

        /**
         * These are sentinel defaults that the command's init block rejects, so callers must set
         * pts and both limits.
         */
        var pts: Long = -1L; private set
        var eventsLimit: Int = -1; private set
        var messagesLimit: Int = -1; private set
        var deviceId: String = ""; private set
        var lang: String = ""; private set
        var isFull: Boolean = false; private set
        var tag: String? = null; private set
        var requestTag: Int = 0; private set
        var skipCache: Boolean = false; private set

        /**
         * Each setter returns the same builder so that calls can be chained before build().
         */
        fun setPts(pts: Long): Builder {
            return this.also { it.pts = pts }
        }

        fun setEventsLimit(eventsLimit: Int): Builder {
            return this.also { it.eventsLimit = eventsLimit }
        }

        fun setMessagesLimit(messagesLimit: Int): Builder {
            return this.also { it.messagesLimit = messagesLimit }
        }

        fun setDeviceId(deviceId: String): Builder {
            return this.also { it.deviceId = deviceId }
        }

        fun setLang(lang: String): Builder {
            return this.also { it.lang = lang }
        }

        fun setFull(full: Boolean): Builder {
            return this.also { it.isFull = full }
        }

        fun setTag(tag: String?): Builder {
            return this.also { it.tag = tag }
        }

        fun setRequestTag(requestTag: Int): Builder {
            return this.also { it.requestTag = requestTag }
        }

        fun setSkipCache(skipCache: Boolean): Builder {
            return this.also { it.skipCache = skipCache }
        }

        /**
         * Validation happens in the command's init block during construction, not in the setters.
         */
        fun build() = ExecuteImGetLongPollHistoryExtendedApiCmd(this)

    }

    /**
     * These are sent as lp_version and api_version on every call.
     */
    private companion object {
        const val API_VERSION = "5.119"
        const val LP_VERSION = "10"
    }

}
