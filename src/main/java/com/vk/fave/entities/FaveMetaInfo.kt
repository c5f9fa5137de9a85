package com.vk.fave.entities

/** Where a fave was made: the screen and its detail. */
data class FaveMetaInfo(val source: String?, val ref: String)
