/*
 * Wraps the API methods that the live screen needs about people and communities, each returning an
 * Observable of its parsed result. Profile and friend calls build an inline ApiRequest whose parse
 * reads the JSON reply. Community lookups use GroupsGetById. The ban, unban, join and leave calls
 * share one helper that turns name-value pairs into a BoolApiRequest. The private constructor
 * leaves one instance, reached through instance().
 */
package com.vk.libvideo.streaming.controllers

import com.vk.api.base.ApiRequest
import com.vk.api.base.BoolApiRequest
import com.vk.api.groups.GroupsGetById
import com.vk.dto.group.Group
import com.vk.dto.user.UserProfile
import io.reactivex.Observable
import org.json.JSONObject

/** The live screen's calls about users and communities: profiles, bans, friends, membership. */
class LiveUsersController private constructor() {

    /**
     * Reads the first element of the response array, so a reply with an empty array throws from
     * getJSONObject(0); fields asks for sex, friendship and the verified flag.
     */
    fun getUser(id: Int): Observable<UserProfile> = object : ApiRequest<UserProfile>("users.get") {
        override fun parse(response: JSONObject) = UserProfile(response.getJSONArray("response").getJSONObject(0))
    }.param("user_ids", id).param("fields", "sex,is_friend,verified").toUiObservable()

    fun getGroup(id: Int): Observable<Group> = GroupsGetById(id).toUiObservable()

    fun isGroupVerified(group: Group) = group.verified

    fun isUserVerified(user: UserProfile) = user.verified

    fun banInGroup(groupId: Int, userId: Int) = call("groups.ban", "group_id" to groupId, "owner_id" to userId)

    fun unbanInGroup(groupId: Int, userId: Int) = call("groups.unban", "group_id" to groupId, "owner_id" to userId)

    fun banUser(userId: Int) = call("account.ban", "owner_id" to userId)

    fun unbanUser(userId: Int) = call("account.unban", "owner_id" to userId)

    fun addGroup(groupId: Int) = call("groups.join", "group_id" to groupId)

    fun removeGroup(groupId: Int) = call("groups.leave", "group_id" to groupId)

    /** 1: a friend request sent, 2: a request approved. */
    fun addFriend(userId: Int): Observable<Int> = object : ApiRequest<Int>("friends.add") {
        override fun parse(response: JSONObject) = response.getInt("response")
    }.param("user_id", userId).toUiObservable()

    fun removeFriend(userId: Int): Observable<Int> = object : ApiRequest<Int>("friends.delete") {
        override fun parse(response: JSONObject) = response.getJSONObject("response").getInt("success")
    }.param("user_id", userId).toUiObservable()

    /**
     * Adds each pair as a request parameter in the given order, so groups.ban gets group_id and
     * then owner_id.
     */
    private fun call(method: String, vararg params: Pair<String, Int>): Observable<Boolean> {
        val request = BoolApiRequest(method)
        params.forEach { (name, value) -> request.param(name, value) }
        return request.toUiObservable()
    }

    companion object {
        private val instance = LiveUsersController()

        @JvmStatic
        fun instance() = instance
    }
}
