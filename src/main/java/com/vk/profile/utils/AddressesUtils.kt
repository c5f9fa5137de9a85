/*
 * Wraps the "execute.getSuperAppMenu" API call as an Observable whose single value holds the menu
 * items that MenuUtils parses from the answer.
 */
package com.vk.profile.utils

import android.content.Context
import com.vk.api.base.ApiRequest
import com.vk.dto.menu.SuperAppMenuResponse
import com.vk.menu.MenuUtils
import io.reactivex.Observable
import org.json.JSONObject

object AddressesUtils {

    /** Loads the super-app menu from the API. */
    @JvmStatic
    fun observeAddresses(context: Context): Observable<SuperAppMenuResponse> =
        object : ApiRequest<SuperAppMenuResponse>("execute.getSuperAppMenu") {
            // A missing "response" object makes getJSONObject throw, while a missing "items" array
            // is passed on to parseItems as null.
            override fun parse(response: JSONObject) =
                SuperAppMenuResponse(MenuUtils.parseItems(response.getJSONObject("response").optJSONArray("items")))
        }.toObservable()
}
