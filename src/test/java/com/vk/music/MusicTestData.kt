package com.vk.music

import android.os.Looper
import apiserver.ApiServer
import com.vk.api.sdk.VKApiManager
import com.vk.dto.music.MusicTrack
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/** API calls on the calling thread, so a test sees their results after [idle]. */
fun callApiInline() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun track(id: Int, ownerId: Int = 2, duration: Int = 100) =
        MusicTrack(JSONObject().put("id", id).put("owner_id", ownerId).put("title", "t$id").put("duration", duration))

/** The program's API goes to a new stand-in with the sample data; its store. */
fun sampleStore(): JSONObject = ApiServer.fromSetting().also { VKApiManager.instance = VKApiManager(it) }.store

fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
