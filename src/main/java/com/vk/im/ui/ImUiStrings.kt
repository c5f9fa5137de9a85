package com.vk.im.ui

typealias ImUiStrings = ImUiResources
