/*
 * Checks that UsersGetByIdApiCmd splits a 1000-id list into users.get calls of 900 and 100 and
 * parses every user. An empty list must lead to no call, and a response of the wrong shape must be
 * rejected.
 */
package com.vk.im.engine.internal.f.h

import apiserver.ApiServer
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.models.users.UserSex
import com.vk.im.engine.utils.collection.IntArrayList
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UsersGetByIdApiCmdTest {

    @Test
    fun usersAreAskedInChunksOf900AndParsed() {
        val users = JSONArray((1..1000).map { JSONObject().put("id", it).put("first_name", "U$it").put("sex", it % 3) })
        val server = ApiServer(JSONObject().put("users", users))
        val calls = ArrayList<MethodCall>()
        // The manager records every MethodCall before answering it from the server, so the test
        // can inspect how the ids were split.
        val manager = VKApiManager { calls.add(it); server.execute(it) }

        val result = UsersGetByIdApiCmd(IntArrayList((1..1000).toList()), "en", true).execute(manager)

        // 1000 ids give one call with ids 1 to 900 and a second with 901 to 1000. Both are secured
        // and ask for sex, online and photo_100.
        assertEquals(listOf(900, 100), calls.map { it.params.getValue("user_ids").split(",").size })
        assertEquals((901..1000).joinToString(","), calls[1].params["user_ids"])
        assertEquals(listOf("users.get", "users.get"), calls.map { it.method })
        assertEquals(listOf(true, true), calls.map { it.secured })
        assertEquals("sex,online,photo_100", calls[0].params["fields"])
        assertEquals(1000, result.size())
        assertEquals("U977", result.get(977).firstName)
        // Each user's sex is its id % 3, so 977 % 3 = 2 maps to MALE and 976 % 3 = 1 maps to
        // FEMALE.
        assertEquals(UserSex.MALE, result.get(977).sex)
        assertEquals(UserSex.FEMALE, result.get(976).sex)
    }

    @Test
    fun emptyIdsGiveEmptyResultWithoutCall() {
        // Any call would throw, so an empty result shows the command makes no request for an empty
        // list.
        val manager = VKApiManager { throw AssertionError("no call expected") }
        assertEquals(0, UsersGetByIdApiCmd(IntArrayList(), "en", false).execute(manager).size())
    }

    @Test(expected = VKApiIllegalResponseException::class)
    fun malformedResponseIsRefused() {
        // The response is an object where a list is expected, which must raise
        // VKApiIllegalResponseException.
        UsersGetByIdApiCmd(IntArrayList(listOf(1)), "en", false).execute(VKApiManager { """{"response": {"id": 1}}""" })
    }
}
