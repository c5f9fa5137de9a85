/*
 * Wraps a VideoUIEventDispatcher as the five-argument function AdDelegate calls with ad progress.
 * Each call to invoke is passed to the dispatcher's onAdProgress.
 */
package com.vk.libvideo.autoplay

import com.vk.libvideo.ad.AdBannerData
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class AdProgressReference(dispatcher: VideoUIEventDispatcher)
    : FunctionReference(5, dispatcher), Function5<AdBannerData, Float, Float, Boolean, Int?, Any?> {
    /**
     * These describe the wrapped method by name, signature and owner, for anything that inspects
     * it through reflection.
     */
    override val name: String get() = "onAdProgress"
    override fun getSignature() = "onAdProgress(Lcom/vk/libvideo/ad/AdBannerData;FFZLjava/lang/Integer;)V"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(VideoUIEventDispatcher::class.java)

    /**
     * The receiver is the dispatcher given to the constructor, so the cast matches that type.
     */
    override fun invoke(banner: AdBannerData, position: Float, duration: Float, completed: Boolean, error: Int?) {
        (receiver as VideoUIEventDispatcher).onAdProgress(banner, position, duration, completed, error)
    }

}
