/*
 * Checks the live add button. Taps reach the presenter set on it, and show sets the text and
 * colours. A state change passes through a fade that swaps the looks at its midpoint.
 */
package com.vk.libvideo.live

import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.vk.libvideo.ColorRes
import com.vk.libvideo.live.views.addbutton.AddButtonContract
import com.vk.libvideo.live.views.addbutton.AddButtonView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddButtonViewTest {

    @Test
    fun looksFollowTheStateWithACrossFadeAndTapsGoToThePresenter() {
        val context = RuntimeEnvironment.getApplication()
        val blue = ContextCompat.getColor(context, ColorRes.header_blue)
        val white = ContextCompat.getColor(context, ColorRes.white)
        val taps = ArrayList<String>()
        val view = AddButtonView(context)
        view.presenter = object : AddButtonContract {
            override fun onAddButtonClick() { taps.add("add") }
            override fun start() {}
            override fun stop() {}
            override fun reset() {}
        }
        // The inactive look is white text on a blue background tint.
        view.show("Subscribe", false, AddButtonContract.State.INACTIVE)
        assertEquals("Subscribe", view.text.toString())
        assertEquals(white, view.currentTextColor)
        assertEquals(blue, ViewCompat.getBackgroundTintList(view)!!.defaultColor)

        // A state change does not apply at once. The old text stays until the fade-out passes,
        // about 310 ms of looper time. Then the text and colours swap to blue on white, and after
        // another 310 ms the fade-in has brought alpha back to 1.
        view.show("Subscribed", false, AddButtonContract.State.ACTIVE)
        assertEquals("Subscribe", view.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310))
        assertEquals("Subscribed", view.text.toString())
        assertEquals(blue, view.currentTextColor)
        assertEquals(white, ViewCompat.getBackgroundTintList(view)!!.defaultColor)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310))
        assertEquals(1f, view.alpha)

        // The tap reaches onAddButtonClick exactly once.
        view.performClick()
        assertEquals(listOf("add"), taps)
    }
}
