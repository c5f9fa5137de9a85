package com.vk.im.ui

import com.vk.core.ui.viewpool.VkViewPoolProvider

/** What the messenger's screens share: the view pools of the message list's nested lists. */
class ImUiModule {
    private val adapterDependencies = AdapterDependencies()

    fun getAdapterDependencies() = adapterDependencies

    class AdapterDependencies {
        private val msgRenderProvider = VkViewPoolProvider()
        private val attachRenderProvider = VkViewPoolProvider()

        fun getMsgRenderProvider() = msgRenderProvider
        fun getAttachRenderProvider() = attachRenderProvider
    }
}

private val defaultModule by lazy { ImUiModule() }

fun provideDefaultModule(): ImUiModule = defaultModule
