package com.vk.dto.common.data

import java.io.Serializable

/** An app or game of the platform's catalogue. */
data class ApiApplication(val id: Int, val title: String) : Serializable
