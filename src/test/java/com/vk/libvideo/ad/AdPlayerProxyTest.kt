/*
 * Checks that fitVideoSize keeps the aspect ratio and fits the view. 640x320 in 300x300 scales by
 * 300/640 to 300x150, and 320x640 in 300x200 scales by 200/640 to 100x200.
 */
package com.vk.libvideo.ad

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdPlayerProxyTest {

    @Test
    fun fitsVideoIntoView() {
        assertEquals(300 to 150, fitVideoSize(640 to 320, 300, 300))
        assertEquals(100 to 200, fitVideoSize(320 to 640, 300, 200))
    }
}
