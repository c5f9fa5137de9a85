/*
 * Drives the gifts panel with a stub presenter that records each call by name. On load, the
 * presenter fills the grid with three gifts, a balance of 5 and no progress. Each step idles one
 * second of looper time so animations finish. The test checks the call order, the balance text,
 * opening, selection, sending, and closing by Send and by back.
 */
package com.vk.libvideo.live

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.libvideo.R
import com.vk.libvideo.live.views.gifts.GiftsContract
import com.vk.libvideo.live.views.gifts.GiftsRecyclerAdapter
import com.vk.libvideo.live.views.gifts.GiftsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GiftsViewTest {

    /**
     * Call names in the order made, rebuilt for each test instance.
     */
    private val calls = ArrayList<String>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun opensWithTheGridAndBalanceSendsTheSelectedGiftAndBackCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = GiftsView(activity)
        view.presenter = object : GiftsContract {
            override fun sendSelectedGift() { calls.add("send") }
            override fun loadGifts() {
                calls.add("load")
                // A selection change enables the send button unless the position is NO_POSITION.
                view.setAdapter(GiftsRecyclerAdapter(listOf("Rose", "Cake", "Star")) { view.setButtonSelectedState(it != RecyclerView.NO_POSITION) })
                view.setBalance(5)
                view.setProgress(false)
            }
            override fun onOpen() { calls.add("open") }
            override fun getHost() = GiftsContract.Host { calls.add("host") }
            override fun onDestroy() {}
            override fun onResume() {}
            override fun onPause() {}
        }
        activity.setContentView(view)
        idle()
        // Attaching the view only loads; nothing has opened the panel yet.
        assertEquals(listOf("load"), calls)
        assertEquals("Your balance: 5 votes", view.findViewById<TextView>(R.id.liveGiftsBalance).text.toString())
        assertFalse(view.isOpen)

        view.toggle()
        idle()
        assertTrue(view.isOpen)
        // Opening asks for the host before calling onOpen.
        assertEquals(listOf("load", "host", "open"), calls)
        val holder = view.findViewById<android.view.View>(R.id.liveGiftsHolder)
        assertEquals(view.height, holder.top + holder.translationY.toInt() + view.measuredHeight)

        val grid = view.findViewById<RecyclerView>(R.id.liveGiftsRecycle)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        // Selecting gift 1 fades the send label in fully.
        assertEquals(1f, view.findViewById<TextView>(R.id.liveGiftsSendTextSend).alpha)
        view.findViewById<android.view.View>(R.id.liveGiftsSendButt).performClick()
        assertEquals("send", calls.last())

        // A second tap on the same gift, then Send, leaves the panel closed.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        view.findViewById<android.view.View>(R.id.liveGiftsSendButt).performClick()
        idle()
        assertFalse(view.isOpen)
        // Back is not consumed while closed. While open it is consumed and closes the panel.
        assertFalse(view.onBackPressed())
        view.toggle()
        idle()
        assertTrue(view.onBackPressed())
        idle()
        assertFalse(view.isOpen)
    }
}
