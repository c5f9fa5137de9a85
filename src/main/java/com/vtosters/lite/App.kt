package com.vtosters.lite

import android.app.Application
import apiserver.ApiServer
import b.h.m.BugtrackerController
import b.h.m.c.BugtrackerPermissionHelper
import b.h.n.AppLifecycleDispatcher
import com.vk.api.sdk.VKApiManager
import android.os.Build
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.soloader.SoLoader
import com.vk.core.util.AppContextHolder
import com.vk.im.engine.ImEngine
import com.vk.log.L
import com.vk.log.a.FileSettingsBuilder
import com.vk.log.a.LoggerBuilder

/** The program's start: creates the app-wide parts. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        L.initialize(LoggerBuilder(this), FileSettingsBuilder(this), null)
        L.setLevelMask(2)
        AppLifecycleDispatcher.registerCallbacks(this)
        BugtrackerController.initialize(this, { false }, object : BugtrackerPermissionHelper {})
        VKApiManager.instance = VKApiManager(ApiServer.fromSetting())
        ImEngine.instance = ImEngine(VKApiManager.instance).also { it.sync() }
        // the image pipeline; its native code can't be loaded under Robolectric
        val nativeCodeDisabled = Build.FINGERPRINT == "robolectric"
        if (nativeCodeDisabled) SoLoader.setInTestMode()
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
            .experiment().setNativeCodeDisabled(nativeCodeDisabled).build())
    }
}
