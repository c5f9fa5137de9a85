/*
 * Runs an ApiRequest subclass against a local ApiServer set as the VKApiManager instance. It
 * checks that the parsed result reaches the subscriber on the main thread and that API errors
 * arrive as VKApiExecutionException with their code.
 */
package com.vk.api.base

import android.os.Looper
import apiserver.ApiServer
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.exceptions.VKApiExecutionException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ApiRequestTest {

    /**
     * Sends ids as user_ids to method and parses the response array into first names, in the order
     * returned.
     */
    private class FirstNames(ids: String, method: String = "users.get") : ApiRequest<List<String>>(method) {
        init {
            param("user_ids", ids)
        }

        override fun parse(response: JSONObject): List<String> {
            val users = response.getJSONArray("response")
            return (0 until users.length()).map { users.getJSONObject(it).getString("first_name") }
        }
    }

    @Before
    fun setUp() {
        // Each test gets a fresh manager serving the same two users, so no server state carries
        // over between tests.
        VKApiManager.instance = VKApiManager(ApiServer(JSONObject(
                """{"users": [{"id": 1, "first_name": "Ivan"}, {"id": 2, "first_name": "Anna"}]}""")))
    }

    @Test
    fun resultComesOnTheMainThread() {
        var names: List<String>? = null
        var thread: Thread? = null
        FirstNames("2,1").toUiObservable().subscribe { names = it; thread = Thread.currentThread() }
        // Waits up to 100 rounds of 20 ms, running the main looper's queued work each time, since
        // the result is delivered there rather than on the test thread.
        for (i in 0 until 100) {
            if (names != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Ids "2,1" give Anna first, so the answer follows the order of the requested ids.
        assertEquals(listOf("Anna", "Ivan"), names)
        assertEquals(Looper.getMainLooper().thread, thread)
    }

    @Test
    fun errorAnswerBecomesExecutionException() {
        // An unknown method fails with code 3 and names that method. An empty user_ids fails with
        // code 100.
        val unknown = FirstNames("1", "users.nothing").toObservable().test().awaitDone(5, TimeUnit.SECONDS)
        unknown.assertError { it is VKApiExecutionException && it.code == 3 && it.apiMethod == "users.nothing" }
        val missingParam = FirstNames("").toObservable().test().awaitDone(5, TimeUnit.SECONDS)
        missingParam.assertError { it is VKApiExecutionException && it.code == 100 }
    }
}
