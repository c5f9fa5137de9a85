// Stand-in for the Reef playback stats service: makes a session.
package com.vk.reef

import android.content.Context

object ReefFactory {
    @JvmStatic
    fun create(context: Context) = Reef()
}
