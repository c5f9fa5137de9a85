/*
 * Runs DialogScreenshotTracker against an ImEngine whose API manager talks to a local ApiServer
 * loaded from a sample JSON store. Screenshots are mimicked by inserting MediaStore image rows
 * with a name and bucket folder. A notice counts when a MsgScreenshot shows up in engine.msgs for
 * the dialog. Trackers are started and stopped in sequence, so only one watches at a time.
 */
package com.vk.im.ui.utils

import android.content.ContentValues
import android.provider.MediaStore
import apiserver.ApiServer
import com.vk.api.sdk.VKApiManager
import com.vk.core.extensions.values
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgScreenshot
import device.MediaStoreProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DialogScreenshotTrackerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val store = JSONObject(java.io.File(ApiServer.SAMPLE).readText())
    /**
     * Synced at construction so `engine.dialogs` is filled before getValue runs. getValue throws
     * for an id that is missing.
     */
    private val engine = ImEngine(VKApiManager(ApiServer(store))).also { it.sync() }

    /**
     * Only the display name and bucket folder are set. These two columns are all the tracker gets
     * to decide whether an image is a screenshot.
     */
    private fun addImage(name: String, folder: String) = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder)
    })

    private fun shown(dialogId: Int): List<Msg> = engine.msgs.values().filter { it.dialogId == dialogId }

    /**
     * Alternates idling the main looper with 20ms sleeps 50 times, about one second, so
     * asynchronous observation and sending can finish before counting.
     */
    private fun notices(dialogId: Int): Int {
        for (i in 0 until 50) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return shown(dialogId).count { it is MsgScreenshot }
    }

    @Test
    fun aScreenshotTakenWhileAChatIsOpenSendsOneNoticeWhereAllowed() {
        MediaStoreProvider.install()
        // Inserted before startTracking, so it must not produce a notice.
        addImage("Screenshot_1.png", "Screenshots") // before the chat opened
        val dialog = engine.dialogs.getValue(2)
        val tracker = DialogScreenshotTracker(context, engine, { dialog }, { shown(2) })
        tracker.startTracking()
        assertEquals(0, notices(2))

        // A camera image in a non-screenshot folder gets no notice. The next screenshot-folder
        // image gets exactly one.
        addImage("IMG_2.jpg", "Camera")
        assertEquals(0, notices(2))
        addImage("Screenshot_3.png", "Screenshots")
        assertEquals(1, notices(2))

        // a group chat isn't told
        val chat = engine.dialogs.getValue(2000000001)
        val chatTracker = DialogScreenshotTracker(context, engine, { chat }, { shown(chat.id) })
        // Stopping the first tracker keeps the next screenshot from being credited to dialog 2,
        // whose count must stay at 1.
        tracker.stopTracking()
        chatTracker.startTracking()
        addImage("Screenshot_4.png", "Screenshots")
        assertEquals(0, notices(chat.id))
        assertEquals(1, notices(2))
        chatTracker.stopTracking()
    }
}
