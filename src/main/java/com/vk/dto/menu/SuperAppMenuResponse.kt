package com.vk.dto.menu

import java.io.Serializable

/** The super-app home screen's menu. */
data class SuperAppMenuResponse(val items: List<MenuItem>) : Serializable
