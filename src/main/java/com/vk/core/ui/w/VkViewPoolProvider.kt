package com.vk.core.ui.w

typealias VkViewPoolProvider = com.vk.core.ui.viewpool.VkViewPoolProvider
