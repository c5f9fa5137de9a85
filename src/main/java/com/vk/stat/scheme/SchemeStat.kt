package com.vk.stat.scheme

object SchemeStat {
    /** The screens the stats name. */
    enum class EventScreen { STORY_VIEWER, VIDEO_ACTIONS_DIALOG }
}
