package com.vk.dto.newsfeed

import java.io.Serializable

/** A link that leads out of the app, or to another screen of it. */
class AwayLink(val url: String?) : Serializable
