package com.vtosters.lite

import android.app.Application
import apiserver.ApiServer
import b.h.m.BugtrackerController
import b.h.m.c.BugtrackerPermissionHelper
import b.h.n.AppLifecycleDispatcher
import b.h.q.MetricPrefs
import com.vk.api.sdk.VKApiManager
import com.vk.bridges.AuthBridge
import android.os.Build
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.soloader.SoLoader
import com.vk.core.util.AppContextHolder
import com.vk.im.engine.ImEngine
import com.vk.log.L
import com.vk.log.a.FileSettingsBuilder
import com.vk.log.a.LoggerBuilder
import com.vk.menu.MenuCache
import com.vk.ml.ModelsManager
import com.vk.music.common.Music
import com.vk.music.player.PlayerNotifier
import com.vk.metrics.reporters.PerformanceReporter

/** The program's start: creates the app-wide parts. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        L.initialize(LoggerBuilder(this), FileSettingsBuilder(this), null)
        L.setLevelMask(2)
        AppLifecycleDispatcher.registerCallbacks(this)
        MetricPrefs.init(this)
        PerformanceReporter.appStartChecker.startColdStartTimer()
        PerformanceReporter.appStartChecker.observeAppLifecycle()
        PerformanceReporter.initialize(this)
        BugtrackerController.initialize(this, { false }, object : BugtrackerPermissionHelper {})
        val server = ApiServer.fromSetting()
        VKApiManager.instance = VKApiManager(server)
        // sign-in can't be had: the API data's account is the signed-in user
        val userId = server.store.optJSONObject("account")?.optInt("user_id") ?: 0
        AuthBridge.get().signIn(userId)
        ImEngine.instance = ImEngine(VKApiManager.instance).also { it.sync() }
        // the feed's colours join the app's theme
        theme.applyStyle(R.style.FeedColors, true)
        modelsManager = ModelsManager().also {
            it.initStorage(this, userId.toString())
            it.requestModels(true)
        }
        // the player's notification follows the app's player
        Music.Models.instance.getPlayerModel().addListener(PlayerNotifier(this), false)
        MenuCache.refreshCache(true)
        MenuCache.subscribeGames()
        // the image pipeline; its native code can't be loaded under Robolectric
        val nativeCodeDisabled = Build.FINGERPRINT == "robolectric"
        if (nativeCodeDisabled) SoLoader.setInTestMode()
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
            .experiment().setNativeCodeDisabled(nativeCodeDisabled).build())
    }

    companion object {
        /** The on-device ML models of the signed-in user, kept in step with the server. */
        lateinit var modelsManager: ModelsManager
    }
}
