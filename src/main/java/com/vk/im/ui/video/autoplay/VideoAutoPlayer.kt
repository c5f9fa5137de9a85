package com.vk.im.ui.video.autoplay

typealias VideoAutoPlayer = com.vk.im.ui.media.video.VideoAutoPlayer
