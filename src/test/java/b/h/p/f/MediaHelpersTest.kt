/*
 * Exercises the small media helpers one at a time: FrameUtils conversion between YUV and bitmaps,
 * size presets and frame byte sizes, the render LooperThread, CpuUtils core count, TimestampHelper
 * and the MEDIA_LOGGER Logger. Each test checks outputs worked out by hand from its inputs.
 */
package b.h.p.f

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.util.Log
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MediaHelpersTest {

    @Test
    fun yuvFrameBecomesArgbBitmap() {
        val frame = Frame()
        // A 2x2 frame has four luma bytes, then one chroma pair. Row 0 has luma 200 and row 1 luma
        // 0, so the bottom pixels come out black.
        frame.setSize(2, 2)
        // luma 200 (a negative byte) and neutral chroma 128 give grey 232 = 200 * 1.164
        frame.getBuffer().put(byteArrayOf(200.toByte(), 200.toByte(), 0, 0, 128.toByte(), 128.toByte()))
        val bitmap = FrameUtils.toBitmap(frame)!!
        assertEquals(0xFFE8E8E8.toInt(), bitmap.getPixel(0, 0))
        assertEquals(0xFF000000.toInt(), bitmap.getPixel(0, 1))
    }

    @Test
    fun bitmapBecomesPlanarOrInterleavedYuv() {
        // A 4x2 solid red bitmap gives eight equal luma bytes and one chroma pair per 2x2 block,
        // two blocks here. true puts all U bytes before all V bytes, while false interleaves U and
        // V.
        val red = Bitmap.createBitmap(IntArray(8) { 0xFFFF0000.toInt() }, 4, 2, Bitmap.Config.ARGB_8888)
        val y = 82.toByte()
        val u = 90.toByte()
        val v = 240.toByte()
        val luma = ByteArray(8) { y }
        assertArrayEquals(luma + byteArrayOf(u, u, v, v), FrameUtils.bitmapToYuv(red, true).array())
        assertArrayEquals(luma + byteArrayOf(u, v, u, v), FrameUtils.bitmapToYuv(red, false).array())
    }

    @Test
    fun sizePresetIsTheFirstWideEnoughAsPortrait() {
        // For 700 the chosen portrait preset is 432x768, and for 1000 in landscape it is 1280x720.
        // frameByteSize of 30x24 in YUV_420_888 is 30 * 24 * 3 / 2 = 1080.
        val size = FrameUtils.SizePresets.pickSize(700, false)
        assertEquals(432, size.width)
        assertEquals(768, size.height)
        val landscape = FrameUtils.SizePresets.pickSize(1000, true)
        assertEquals("1280x720", landscape.toString())
        assertEquals(1080, ColorUtils.frameByteSize(ColorUtils.newSize(30, 24), ImageFormat.YUV_420_888))
    }

    @Test
    fun renderThreadRunsQueuedWorkUntilQuit() {
        val thread = LooperThread()
        // start(3) puts that number in the thread's name, so both queued runnables report
        // vk-video-render-thread-3, in queue order. The latch waits for both before the list is
        // read.
        thread.start(3)
        assertTrue(thread.isRunning)
        val ran = mutableListOf<String>()
        val done = CountDownLatch(2)
        for (i in 1..2) thread.looperHandler.enqueue(Runnable { ran += "$i " + Thread.currentThread().name; done.countDown() })
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("1 vk-video-render-thread-3", "2 vk-video-render-thread-3"), ran)
        // After quit the loop ends and isRunning turns false, which is polled for up to five
        // seconds.
        thread.looperHandler.quit()
        val deadline = System.currentTimeMillis() + 5000
        while (thread.isRunning && System.currentTimeMillis() < deadline) Thread.sleep(5)
        assertFalse(thread.isRunning)
    }

    @Test
    fun manyCoresMeansEightOrMore() {
        // The expected count is the larger of the number of cpuN folders in sysfs and the
        // processors the runtime reports. Whether that reaches eight must match hasManyCores.
        val dirs = File("/sys/devices/system/cpu/").listFiles { f -> Regex("cpu[0-9]+").containsMatchIn(f.name) }?.size ?: 0
        val cores = maxOf(dirs, Runtime.getRuntime().availableProcessors())
        assertEquals(cores >= 8, CpuUtils().hasManyCores())
    }

    @Test
    fun timestampsPassThroughAndZeroOrPauseTakeTheClock() {
        val helper = TimestampHelper()
        // A nonzero timestamp is returned as it is. Zero, or any value while paused, is replaced
        // by a clock reading at least as large as System.nanoTime taken before the call.
        assertEquals(5000L, helper.recordTimestamp(5000))
        val before = System.nanoTime()
        assertTrue(helper.recordTimestamp(0) >= before)
        helper.setPaused(true)
        assertTrue(helper.recordTimestamp(7) >= before)
        assertNotEquals(7L, helper.lastTimestamp)
    }

    @Test
    fun mediaLogLinesGoThroughTheAppLogger() {
        // Lines go to the MEDIA_LOGGER tag with their level kept. A debug line is formatted as
        // name_id, thread name, text, and an error line includes the exception's message.
        val logger = Logger(4)
        logger.debug("open", "ready")
        logger.error("close", "failed", IllegalStateException("boom"))
        val lines = ShadowLog.getLogsForTag("MEDIA_LOGGER")
        assertEquals(Log.DEBUG, lines[0].type)
        assertEquals("open_4, ${Thread.currentThread().name}, ready", lines[0].msg)
        assertEquals(Log.ERROR, lines[1].type)
        assertTrue(lines[1].msg.contains("boom"))
    }
}
