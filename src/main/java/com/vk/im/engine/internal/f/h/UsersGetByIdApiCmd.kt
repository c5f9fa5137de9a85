/*
 * Fetches user profiles by id through the users.get API method and returns them keyed by user id.
 * execute splits the ids into chunks and builds one call per chunk with the same fields, language
 * and secured flag. Each call runs through the manager with one shared parser, and every parsed
 * chunk is merged into a single SparseArray.
 */
package com.vk.im.engine.internal.f.h

import android.util.SparseArray
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.internal.ApiCommand
import com.vk.core.extensions.addAll
import com.vk.im.engine.internal.api.ApiFields
import com.vk.im.engine.internal.api_parsers.UserApiParser
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntCollectionUtils
import org.json.JSONException
import org.json.JSONObject

class UsersGetByIdApiCmd(private val userIds: IntCollection, private val lang: String, private val secured: Boolean) : ApiCommand<SparseArray<User>>() {

    /**
     * Turns the JSON "response" array into users keyed by id, and rethrows JSON errors as
     * VKApiIllegalResponseException.
     */
    private class ResponseParser : VKApiResponseParser<SparseArray<User>> {
        override fun parse(response: String): SparseArray<User> {
            try {
                val jResponse = JSONObject(response)
                val jUsers = jResponse.getJSONArray("response")
                val users = SparseArray<User>(jUsers.length())
                val n = jUsers.length()
                for (i in 0..n - 1) {
                    val jUser = jUsers.getJSONObject(i)
                    val user = UserApiParser.parseUser(jUser)
                    // If an id appears twice, the later entry overwrites the earlier one.
                    users.put(user.id, user)
                }
                return users
            } catch (ex: JSONException) {
                throw VKApiIllegalResponseException(ex)
            }

        }
    }

    override fun execute(manager: VKApiManager): SparseArray<User> {
        // With no ids, an empty result comes back and no request is made.
        if (userIds.isEmpty()) {
            return SparseArray(0)
        }

        // Ids are requested in chunks of USER_IDS_CHUNK_SIZE per users.get call
        val userIdsChunked = IntCollectionUtils.splitIntoChunks(userIds, USER_IDS_CHUNK_SIZE)

        val responseParser = ResponseParser()

        // The capacity is only a sizing hint: users missing from the response are simply absent.
        val usersAll = SparseArray<User>(userIds.size())

        for (idsChunk in userIdsChunked) {
            val call = MethodCall.Builder()
            call.method("users.get")
            call.param("user_ids", idsChunk.join(","))
            call.param("fields", ApiFields.users.asString())
            call.param("lang", lang)
            call.secured(secured)

            // If any chunk's call throws, execute throws too, and users from earlier chunks are
            // lost.
            val chunkUsers = manager.execute(call.build(), responseParser)
            usersAll.addAll(chunkUsers)
        }

        return usersAll
    }

    companion object {

        /**
         * For example, 2000 ids take three calls: 900, 900 and 200.
         */
        private const val USER_IDS_CHUNK_SIZE = 900
    }
}
