// Stand-in for the video stats SDK's config: where the app may install its own Reef maker.
package com.vigo.metrics

import com.vk.reef.Reef

object config {
    interface ReefMaker {
        fun create(): Reef?
    }

    @JvmField
    var m: ReefMaker? = null
}
