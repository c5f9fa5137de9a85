// Stand-in for the Reef playback stats service: the qualities it knows.
package com.vk.reef.dto

class ContentState {
    enum class Quality { UNKNOWN, AUTO, P240, P360, P480, P720, P1080, P1440, P2160 }
}
