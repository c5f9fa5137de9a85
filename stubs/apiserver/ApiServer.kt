/*
 * Stand-in for the social network's API server, which can't be had here: an in-memory store loaded
 * from a JSON data file (the setting `api.data` names it; stubs/api-data.json is the sample). It
 * answers each method that an area registers from the store: reads return what is stored, writes
 * change it, and a call it can't serve gets the API's error shape.
 *
 * Areas: each class of this package whose name ends in `Area` and that implements [ApiArea] is
 * found at start and registers its methods, so each area adds its methods in its own file.
 */
package apiserver

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/** A group of methods; a class named `...Area` with a no-arg constructor. */
interface ApiArea {
    fun register(server: ApiServer)
}

/** The API's error answer: thrown by a method, sent as `{"error": {...}}`. */
class ApiError(val code: Int, message: String) : Exception(message)

/** One call as a method sees it: the store and the call's params. */
class ApiCall(val store: JSONObject, val method: String, val params: Map<String, String>) {

    /** A required param; a missing one is the API's error 100. */
    fun param(name: String): String =
            params[name]?.takeIf { it.isNotEmpty() } ?: throw ApiError(100, "One of the parameters specified was missing or invalid: $name is undefined")

    fun intParam(name: String): Int = param(name).toIntOrNull() ?: throw ApiError(100, "One of the parameters specified was missing or invalid: $name not integer")

    fun longParam(name: String): Long = param(name).toLongOrNull() ?: throw ApiError(100, "One of the parameters specified was missing or invalid: $name not integer")

    fun optIntParam(name: String, default: Int): Int = if (params[name].isNullOrEmpty()) default else intParam(name)

    /** The store's array under [name], created when absent. */
    fun array(name: String): JSONArray = store.optJSONArray(name) ?: JSONArray().also { store.put(name, it) }

    /** The store's object under [name], created when absent. */
    fun obj(name: String): JSONObject = store.optJSONObject(name) ?: JSONObject().also { store.put(name, it) }
}

class ApiServer(val store: JSONObject) : VKApiManager.Transport {

    private val methods = HashMap<String, (ApiCall) -> Any>()

    init {
        areas().forEach { it.register(this) }
    }

    /** Registers [handler] as the method [name]; its result goes under `response`. */
    fun method(name: String, handler: (ApiCall) -> Any) {
        methods[name] = handler
    }

    @Synchronized
    override fun execute(call: MethodCall): String {
        val handler = methods[call.method] ?: return error(3, "Unknown method passed", call)
        return try {
            JSONObject().put("response", handler(ApiCall(store, call.method, call.params))).toString()
        } catch (e: ApiError) {
            error(e.code, e.message ?: "", call)
        }
    }

    private fun error(code: Int, message: String, call: MethodCall): String {
        val requestParams = JSONArray().put(JSONObject().put("key", "method").put("value", call.method))
        call.params.forEach { (key, value) -> requestParams.put(JSONObject().put("key", key).put("value", value)) }
        return JSONObject().put("error", JSONObject()
                .put("error_code", code)
                .put("error_msg", message)
                .put("request_params", requestParams)).toString()
    }

    private fun areas(): List<ApiArea> {
        val pkg = ApiServer::class.java.`package`.name
        return ApiServer::class.java.classLoader!!.getResources(pkg.replace('.', '/')).toList()
                .filter { it.protocol == "file" }
                .flatMap { File(it.toURI()).list()!!.toList() }
                .filter { it.endsWith("Area.class") }
                .map { Class.forName(pkg + "." + it.removeSuffix(".class")) }
                .filter { !it.isInterface && ApiArea::class.java.isAssignableFrom(it) }
                .sortedBy { it.name }
                .map { it.getDeclaredConstructor().newInstance() as ApiArea }
    }

    companion object {
        const val SAMPLE = "stubs/api-data.json"

        /** The server with the data file that the setting `api.data` names, else the sample. */
        @JvmStatic
        fun fromSetting(): ApiServer {
            val path = System.getProperty("api.data")?.takeIf { it.isNotBlank() && !it.startsWith("\${") } ?: SAMPLE
            return ApiServer(JSONObject(File(path).readText()))
        }
    }
}
