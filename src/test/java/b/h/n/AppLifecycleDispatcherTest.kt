/*
 * Checks that activity callbacks from a started MainActivity reach an AppLifecycleDispatcher
 * listener, though the test never connects the dispatcher to the activity itself. A Recorder notes
 * each callback as a word, so the order of events can be compared as one list.
 */
package b.h.n

import android.app.Activity
import com.vtosters.lite.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppLifecycleDispatcherTest {

    private class Recorder : AppLifecycleDispatcher.Listener() {
        val events = mutableListOf<String>()
        override fun onForegrounded(activity: Activity) { events += "foreground" }
        override fun onBackgrounded() { events += "background" }
        override fun onActivityCreated(activity: Activity) { events += "created" }
        override fun onAllActivitiesStopped() { events += "all stopped" }
    }

    @Test
    fun activitiesReachListenersThroughTheAppsRegistration() {
        val recorder = Recorder()
        AppLifecycleDispatcher.addListener(recorder)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(listOf("created", "foreground"), recorder.events)

        // A listener added while an activity is already in front is told "foreground" at once. It
        // gets no "created" for an activity made before it joined.
        val late = Recorder()
        AppLifecycleDispatcher.addListener(late)
        assertEquals(listOf("foreground"), late.events)

        controller.pause()
        // Moving the main looper clock ahead by a second lets work queued on pause run before stop
        // and destroy. The expected list then has "background" ahead of "all stopped".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        controller.stop().destroy()
        assertEquals(listOf("created", "foreground", "background", "all stopped"), recorder.events)
    }
}
