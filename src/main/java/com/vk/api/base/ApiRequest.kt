package com.vk.api.base

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.internal.ApiCommand
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

/**
 * Base of the request classes: one API method with its params; [parse] turns the whole response
 * object (`{"response": ...}`) into the result. Runs through the program's [VKApiManager].
 */
abstract class ApiRequest<T>(val method: String) : ApiCommand<T>() {

    val params = LinkedHashMap<String, String>()

    fun param(name: String, value: String?): ApiRequest<T> {
        if (value != null) params[name] = value
        return this
    }

    fun param(name: String, value: Int): ApiRequest<T> = param(name, value.toString())

    fun param(name: String, value: Long): ApiRequest<T> = param(name, value.toString())

    fun param(name: String, value: Boolean): ApiRequest<T> = param(name, if (value) "1" else "0")

    abstract fun parse(response: JSONObject): T

    override fun execute(manager: VKApiManager): T {
        val call = MethodCall.Builder().method(method)
        params.forEach { (name, value) -> call.param(name, value) }
        return manager.execute(call.build(), VKApiResponseParser {
            try {
                parse(JSONObject(it))
            } catch (e: JSONException) {
                throw VKApiIllegalResponseException(e)
            }
        })
    }

    /** The call on a background thread; the result comes on that thread. */
    fun toObservable(): Observable<T> =
            Observable.fromCallable { execute(VKApiManager.instance) }.subscribeOn(Schedulers.io())

    /** The call on a background thread; the result comes on the main thread. */
    fun toUiObservable(): Observable<T> = toObservable().observeOn(AndroidSchedulers.mainThread())
}
