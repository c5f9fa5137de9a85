/*
 * Builds a Group from the first element of the response array; verified and is_member are true
 * only for 1 and false when absent.
 */
package com.vk.api.groups

import com.vk.api.base.ApiRequest
import com.vk.dto.group.Group
import org.json.JSONObject

class GroupsGetById(groupId: Int) : ApiRequest<Group>("groups.getById") {
    init {
        param("group_id", groupId)
    }

    override fun parse(response: JSONObject): Group {
        val o = response.getJSONArray("response").getJSONObject(0)
        return Group(o.getInt("id"), o.optString("name")).also {
            it.verified = o.optInt("verified") == 1
            it.isMember = o.optInt("is_member") == 1
        }
    }
}
