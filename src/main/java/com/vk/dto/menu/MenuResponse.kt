package com.vk.dto.menu

import java.io.Serializable

/** The main menu: its entries and those under "more". */
data class MenuResponse(val items: List<MenuItem>, val moreItems: List<MenuItem>) : Serializable
