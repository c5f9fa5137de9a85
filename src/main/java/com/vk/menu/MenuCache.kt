/*
 * Holds the current main menu and super-app menu in memory, stores copies in SerializerCache,
 * reloads them remotely, and pushes every change to subscribers through BehaviorSubjects.
 * refreshCache and restoreCache pick one of the two menus with isSuperAppEnabled. A refresh first
 * emits the stored copy, then schedules a remote load on the UI thread when forced or, for the
 * super-app menu, when stale. Load times in seconds are kept in the "menu_items" preferences under
 * version-suffixed keys and copied into fields, where -1 means not yet read. A non-null disposable
 * marks a remote load in flight and blocks a second one until it finishes or fails.
 */
package com.vk.menu

import android.annotation.SuppressLint
import android.text.TextUtils
import androidx.annotation.UiThread
import com.vk.api.apps.GamesGetFromMenu
import com.vk.common.cache.SerializerCache
import com.vk.core.preference.Preference
import com.vk.core.ui.SuperAppHelper
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Optional
import com.vk.core.util.RxUtil
import com.vk.core.util.Screen
import com.vk.core.util.ThreadUtils
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.menu.MenuResponse
import com.vk.dto.menu.SuperAppMenuResponse
import com.vk.profile.utils.AddressesUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

object MenuCache {

    /**
     * Lazy, so getVersionedKey and its preference writes run only when a timestamp is first read
     * or written.
     */
    private val PREF_LAST_LOADED_GAMES_TIMESTAMP by lazy {
        getVersionedKey("key_games_list_load_timestamp", "key_games_list_load_timestamp_key")
    }
    private val PREF_LAST_LOADED_SUPERAPP_TIMESTAMP by lazy {
        getVersionedKey("key_superapp_menu_list_load_timestamp", "key_superapp_menu_list_load_timestamp_key")
    }

    /**
     * Seconds since the epoch of the last games load; -1 makes isMainMenuStale read it from
     * preferences first.
     */
    private var menuTimestamp = -1

    private var superAppTimestamp = -1

    /**
     * A PublishSubject does not replay, so a subscriber gets only lists emitted after it
     * subscribes.
     */
    private val gamesSubject = PublishSubject.create<List<ApiApplication>>()

    private val menuLoader = Runnable {
        loadMainMenuRemote()
    }

    private var addressesDisposable: Disposable? = null
    /**
     * Replays the latest Optional to each new subscriber; after clear() that value is an empty
     * Optional.
     */
    private var menuObservable = BehaviorSubject.create<Optional<MenuResponse>>()
    val menuObs: Observable<Optional<MenuResponse>> = menuObservable
    private val superAppMenuLoader = Runnable {
        loadSuperAppMenuRemote()
    }
    private var menuLoadDisposable: Disposable? = null
    private var superAppMenuObservable = BehaviorSubject.create<Optional<SuperAppMenuResponse>>()
    val superAppMenuObs: Observable<Optional<SuperAppMenuResponse>> = superAppMenuObservable

    private var cachedMenuResponse: MenuResponse? = null

    private var cachedSuperAppMenuResponse: SuperAppMenuResponse? = null

    val menuResponse: MenuResponse? get() = cachedMenuResponse

    val superAppMenuResponse: SuperAppMenuResponse?
        get() = cachedSuperAppMenuResponse

    fun hasMenuResponse() = cachedMenuResponse != null

    fun hasSuperAppMenuResponse() = cachedSuperAppMenuResponse != null

    val gamesObs: Observable<List<ApiApplication>>
        get() = gamesSubject

    /**
     * Goes to the web when the last games load is over 6 hours old, otherwise reads
     * SerializerCache. The caller owns the returned Disposable.
     */
    fun subscribeGames(): Disposable {
        val observable = if (isMainMenuStale()) loadGamesFromWeb() else loadGamesList()
        return observable.subscribe(Consumer {
            gamesSubject.onNext(it)
        }, RxUtil.logError())
    }

    fun refreshCache(force: Boolean) {
        if (isSuperAppEnabled()) {
            refreshSuperAppMenu(force)
        } else {
            refreshMenu(force)
        }
    }

    @SuppressLint("CheckResult")
    fun refreshGames() {
        // Always goes to the network and, through loadGamesFromWeb, updates the games timestamp;
        // the subscription is not kept.
        loadGamesFromWeb().subscribe(Consumer {
            gamesSubject.onNext(it)
        }, RxUtil.logError())
    }

    fun clear() {
        // Loads in flight are disposed first, so their callbacks cannot refill the cache after the
        // reset.
        menuLoadDisposable?.dispose()
        menuLoadDisposable = null
        addressesDisposable?.dispose()
        addressesDisposable = null
        Preference.remove("menu_items", PREF_LAST_LOADED_GAMES_TIMESTAMP)
        Preference.remove("menu_items", PREF_LAST_LOADED_SUPERAPP_TIMESTAMP)
        // With -1 and the preference removed, the next check reads -1, so now - (-1) exceeds the
        // limit and the data counts as stale.
        menuTimestamp = -1
        superAppTimestamp = -1
        SerializerCache.remove("key_menu_games_list")
        SerializerCache.remove("key_menu_cache_serialization")
        SerializerCache.remove("key_supper_app_menu_cache_serialization")
        setMenuResponse(null)
        setSuperAppMenuResponse(null)
    }

    /**
     * Checks items before moreItems. The first entry whose name maps to id decides the result
     * through its visibility. Returns false when there is no response or no match.
     */
    fun hasMenuItem(id: Int): Boolean {
        menuResponse?.items?.forEach {
            if (MenuUtils.getMenuId(it.name) == id) {
                return it.isVisible
            }
        }

        menuResponse?.moreItems?.forEach {
            if (MenuUtils.getMenuId(it.name) == id) {
                return it.isVisible
            }
        }

        return false

    }

    /**
     * Restores only the menu for the current mode; the other menu stays as it is.
     */
    fun restoreCache() {
        if (isSuperAppEnabled()) {
            SerializerCache.load<SuperAppMenuResponse>("key_supper_app_menu_cache_serialization")
                .subscribe { cached -> setSuperAppMenuResponse(cached) }
        } else {
            SerializerCache.load<MenuResponse>("key_menu_cache_serialization")
                .subscribe { cached -> setMenuResponse(cached) }
        }
    }

    fun saveSuperAppMenuResponse(response: SuperAppMenuResponse?) {
        SerializerCache.save("key_supper_app_menu_cache_serialization", response)
    }

    fun loadSuperAppMenu(value: String?) {
        // Shares addressesDisposable with loadSuperAppMenuRemote, so only one super-app load runs
        // across both.
        if (addressesDisposable != null) {
            return
        }
        addressesDisposable = AddressesUtils.observeAddresses(AppContextHolder.context).subscribe({ response ->
            saveSuperAppMenuResponse(response)
            setSuperAppMenuResponse(response)
            // The timestamp is saved only on success, so after a failure the menu still counts as
            // stale.
            superAppTimestamp = saveTimestamp(PREF_LAST_LOADED_SUPERAPP_TIMESTAMP).toInt()
            addressesDisposable = null
        }, {
            addressesDisposable = null
        })
    }

    fun setMenuResponse(response: MenuResponse?) {
        // null is always emitted, even when already null, so clear() always notifies. A non-null
        // response is emitted only when it differs by equals from the cached one.
        if (response == null || cachedMenuResponse != response) {
            cachedMenuResponse = response
            menuObservable.onNext(Optional.ofNullable(response))
        }
    }

    fun setSuperAppMenuResponse(response: SuperAppMenuResponse?) {
        if (response == null || cachedSuperAppMenuResponse != response) {
            cachedSuperAppMenuResponse = response
            superAppMenuObservable.onNext(Optional.ofNullable(response))
        }
    }

    @SuppressLint("CheckResult")
    private fun refreshMenu(force: Boolean) {
        // Without force, an in-memory copy is enough. Otherwise the stored copy is emitted, and a
        // remote load follows only when forced; this path has no staleness check.
        if (cachedMenuResponse != null && !force) {
            return
        }
        SerializerCache.load<MenuResponse>("key_menu_cache_serialization").subscribe { cached ->
            setMenuResponse(cached)
            if (force) {
                ThreadUtils.runOnUiThread(menuLoader)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun refreshSuperAppMenu(force: Boolean) {
        if (cachedSuperAppMenuResponse != null && !force) {
            return
        }
        // A stale menu skips the stored copy and goes straight to a remote load.
        if (isSuperAppMenuStale()) {
            ThreadUtils.runOnUiThread(superAppMenuLoader)
            return
        }
        SerializerCache.load<SuperAppMenuResponse>("key_supper_app_menu_cache_serialization").subscribe { cached ->
            setSuperAppMenuResponse(cached)
            if (force) {
                ThreadUtils.runOnUiThread(superAppMenuLoader)
            }
        }
    }

    // Builds the key with the current version suffix and drops the key stored for an older version
    private fun getVersionedKey(key: String, keyHolder: String): String {
        val versionedKey = key + 4838
        val builder = Preference.Builder("menu_items")
        // Registers defaults before reading, so a missing holder reads as "" and the numeric key
        // defaults to -1.
        builder.add(Preference.Type.String, keyHolder, "")
        builder.add(Preference.Type.Number, versionedKey, -1)
        builder.commit()
        val current = Preference.getString("menu_items", keyHolder)
        // When the holder names a different key, the new key is recorded and any value under the
        // old key is removed. On first run the holder is empty, so nothing is removed.
        if (current != versionedKey) {
            Preference.putString("menu_items", keyHolder, versionedKey)
            if (!TextUtils.isEmpty(current)) {
                val oldBuilder = Preference.Builder("menu_items")
                oldBuilder.add(Preference.Type.String, current, "")
                oldBuilder.commit()
                Preference.remove("menu_items", current)
            }
        }
        return versionedKey
    }

    private fun saveTimestamp(key: String): Long {
        // Stored in seconds, the unit both staleness checks subtract in.
        val timestamp = System.currentTimeMillis() / 1000
        Preference.putLong("menu_items", key, timestamp)
        return timestamp
    }

    /**
     * All three conditions must hold; a tablet always uses the main menu.
     */
    private fun isSuperAppEnabled() = MilkshakeHelper.isEnabled() && !Screen.isTablet() && SuperAppHelper.isEnabled()

    private fun loadGamesList(): Observable<List<ApiApplication>> {
        val dbObservable = SerializerCache.get<List<ApiApplication>>("key_menu_games_list")
        // Any error reading the cached list falls back to a network request.
        return dbObservable.onErrorResumeNext(loadGamesFromWeb())
    }

    private fun loadGamesFromWeb(): Observable<List<ApiApplication>> {
        val request = GamesGetFromMenu()
        request.prepare()
        return request.toObservable().map {
            MenuUtils.mapResponseFull(it).menu
        }.doOnNext {
            // Runs for each emitted list, before the subscriber receives it, so the timestamp
            // marks a successful load.
            menuTimestamp = saveTimestamp(PREF_LAST_LOADED_GAMES_TIMESTAMP).toInt()
        }
    }

    @SuppressLint("CheckResult")
    @UiThread
    private fun loadMainMenuRemote() {
        // Returns while a load is in flight; both callbacks clear the field so later calls can
        // load again.
        if (menuLoadDisposable != null) {
            return
        }
        // MenuUtils.loadMenu runs on the io scheduler, and the result is delivered on the main
        // thread, where the cache and the disposable field are updated.
        menuLoadDisposable = Observable.fromCallable(Callable { MenuUtils.loadMenu() }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            setMenuResponse(response)
            menuLoadDisposable = null
        }, {
            menuLoadDisposable = null
        })
    }

    @SuppressLint("CheckResult")
    @UiThread
    private fun loadSuperAppMenuRemote() {

        if (addressesDisposable != null) {
            return
        }

        addressesDisposable = AddressesUtils.observeAddresses(AppContextHolder.context).subscribe({ response ->
            saveSuperAppMenuResponse(response)
            setSuperAppMenuResponse(response)
            superAppTimestamp = saveTimestamp(PREF_LAST_LOADED_SUPERAPP_TIMESTAMP).toInt()
            addressesDisposable = null
        }, {
            addressesDisposable = null
        })

    }

    private fun isMainMenuStale(): Boolean {
        if (menuTimestamp < 0) {
            menuTimestamp = Preference.getLong("menu_items", PREF_LAST_LOADED_GAMES_TIMESTAMP, -1L).toInt()
        }
        // Example: saved at 1000 and now 22601 gives 21601, which exceeds 21600 (6 hours), so the
        // list is stale.
        return System.currentTimeMillis() / 1000 - menuTimestamp > TimeUnit.HOURS.toSeconds(6L)
    }

    private fun isSuperAppMenuStale(): Boolean {
        if (superAppTimestamp < 0) {
            superAppTimestamp = Preference.getLong("menu_items", PREF_LAST_LOADED_SUPERAPP_TIMESTAMP, -1L).toInt()
        }
        // Same check with a 24-hour limit of 86400 seconds.
        return System.currentTimeMillis() / 1000 - superAppTimestamp > TimeUnit.HOURS.toSeconds(24L)
    }

}
