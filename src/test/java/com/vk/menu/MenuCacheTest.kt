/*
 * Tests MenuCache, a shared object, against an ApiServer built from the stub data. The test keeps
 * the server's JSON store so it can change answers partway through. setUp clears the cache, and
 * await() polls while idling the main looper so that results posted there reach menuObs and
 * gamesObs. The tests cover a fresh load of the menu and the games list, and games served from the
 * cache while fresh. They also cover a refresh without force emitting nothing, and clear()
 * emitting a null menu and removing the serialized copy. The super-app menu is checked when stale,
 * after a logout and after a failed load, and a forced refresh is checked to reload the menu.
 */
package com.vk.menu

import android.os.Looper
import apiserver.ApiServer
import com.vk.api.sdk.VKApiManager
import com.vk.common.cache.SerializerCache
import com.vk.core.preference.Preference
import com.vk.dto.menu.MenuItem
import com.vk.dto.menu.MenuResponse
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger

/** Runs with the sample API data (stubs/api-data.json) that the start hands to the program. */
@RunWith(RobolectricTestRunner::class)
class MenuCacheTest {

    /**
     * Polls up to 250 times at 20 ms, about 5 s, and returns quietly on timeout, leaving the
     * assertions after it to fail.
     */
    private fun await(done: () -> Boolean) {
        for (i in 0 until 250) {
            if (done()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Before
    fun setUp() {
        MenuCache.clear()
    }

    @Test
    fun aFreshInstallLoadsTheMenuFromTheApiAndKeepsTheGamesList() {
        // The server becomes the global VKApiManager instance; its store is the JSON that later
        // steps edit.
        val store = ApiServer.fromSetting().also { VKApiManager.instance = VKApiManager(it) }.store
        val menus = mutableListOf<MenuResponse?>()
        // Records every emitted menu, including the null one that clear() sends.
        MenuCache.menuObs.subscribe { menus.add(it.get()) }
        val games = mutableListOf<List<String>>()
        MenuCache.gamesObs.subscribe { list -> games.add(list.map { it.title }) }

        MenuCache.refreshCache(true)
        MenuCache.subscribeGames()
        await { MenuCache.hasMenuResponse() && games.isNotEmpty() }

        val loaded = MenuResponse(listOf(MenuItem("news", true), MenuItem("messages", true), MenuItem("games", true)),
            listOf(MenuItem("market", false), MenuItem("bookmarks", true)))
        assertEquals(loaded, menus.last())
        // hasMenuItem follows each item's flag: bookmarks is true and is found, market is false
        // and is not.
        assertTrue(MenuCache.hasMenuItem(MenuUtils.getMenuId("bookmarks")))
        assertFalse(MenuCache.hasMenuItem(MenuUtils.getMenuId("market")))

        // while the list is fresh, the games come from the cache, not from the API
        store.put("menu_games", JSONArray())
        // With the games emptied in the store, the same two titles coming back a second time show
        // that the cache answered.
        MenuCache.subscribeGames()
        await { games.size >= 2 }
        assertEquals(listOf(listOf("Tower Builder", "Word Hunt"), listOf("Tower Builder", "Word Hunt")), games)

        val count = menus.size
        // Right after a load, a refresh that is not forced emits no new menu.
        MenuCache.refreshCache(false)
        assertEquals(count, menus.size)
        MenuCache.clear()
        assertNull(menus.last())
        // clear() also removes the serialized menu under its key, so loading it yields the null
        // default.
        assertNull(SerializerCache.load<MenuResponse>("key_menu_cache_serialization").blockingFirst(null))
    }

    @Test
    fun superAppMenuIsLoadedFromTheApiWhenStaleAndKeptInTheCache() {
        // Both settings are set and written with commit before the refresh, which then loads the
        // super-app menu.
        Preference.prefs("settings").edit().putBoolean("milkshake_enabled", true).putBoolean("super_app_enabled", true).commit()
        MenuCache.refreshCache(false)
        await { MenuCache.superAppMenuResponse != null }

        assertEquals(listOf("services", "payments"), MenuCache.superAppMenuResponse!!.items.map { it.name })
        // The loaded menu equals the copy stored by SerializerCache under its own key.
        assertEquals(MenuCache.superAppMenuResponse, SerializerCache.load<Any>("key_supper_app_menu_cache_serialization").blockingFirst())

        // after a logout the menu is loaded from the API again
        MenuCache.clear()
        MenuCache.refreshCache(false)
        await { MenuCache.superAppMenuResponse != null }
        assertEquals(listOf("services", "payments"), MenuCache.superAppMenuResponse?.items?.map { it.name })
    }

    @Test
    fun superAppMenuLoadsAfterAFailedLoad() {
        Preference.prefs("settings").edit().putBoolean("milkshake_enabled", true).putBoolean("super_app_enabled", true).commit()
        val calls = AtomicInteger()
        // Every API call here returns an error body after 50 ms and is counted.
        VKApiManager.instance = VKApiManager {
            calls.incrementAndGet()
            Thread.sleep(50)
            """{"error": {"error_code": 10, "error_msg": "Internal server error"}}"""
        }
        MenuCache.refreshCache(false)
        await { calls.get() > 0 }
        // The extra 200 ms lets the failing request finish before the working server is put back.
        Thread.sleep(200)

        VKApiManager.instance = VKApiManager(ApiServer.fromSetting())
        // A direct load after the failure is expected to succeed, so one failed load does not stop
        // later ones.
        MenuCache.loadSuperAppMenu(null)
        await { MenuCache.superAppMenuResponse != null }
        assertEquals(listOf("services", "payments"), MenuCache.superAppMenuResponse?.items?.map { it.name })
    }

    @Test
    fun eachForcedRefreshLoadsTheMenuFromTheApi() {
        val store = ApiServer.fromSetting().also { VKApiManager.instance = VKApiManager(it) }.store
        MenuCache.refreshCache(true)
        await { MenuCache.hasMenuResponse() }
        // The store's menu now has a single "feed" item, which only a second forced refresh can
        // pick up.
        store.getJSONObject("menu").put("items", JSONArray().put(JSONObject().put("name", "feed")))

        MenuCache.refreshCache(true)
        await { MenuCache.menuResponse?.items?.size == 1 }
        assertEquals(listOf("feed"), MenuCache.menuResponse?.items?.map { it.name })
    }
}
