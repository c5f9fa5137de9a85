/*
 * Feeds two NV21 frames through PingPongFrameWriter on a single-thread executor and reads back
 * what it stored for each. The checks cover the luma copy and how the chroma pairs are rearranged
 * with and without swapChroma.
 */
package b.h.p.e

import b.h.p.MediaUtils
import b.h.p.f.Frame
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class PingPongFrameWriterTest {

    /**
     * A 4x2 frame holds 4 * 2 * 3 / 2 = 12 bytes, filled with seed, seed + 1, ..., seed + 11, so
     * each output byte can be traced to its source position.
     */
    private fun nv21(seed: Int) = Frame().apply {
        setSize(4, 2)
        // 8 luma bytes, then the chroma pairs V,U
        getBuffer()!!.put(ByteArray(12) { (seed + it).toByte() }).rewind()
    }

    private fun capture(swapChroma: Boolean): List<ByteArray> {
        val writer = PingPongFrameWriter()
        writer.setFormat(MediaUtils.FrameSize(4, 2))
        val executor = Executors.newSingleThreadExecutor()
        assertTrue(writer.start(executor, swapChroma))
        // Each frame is offered only after the previous one has produced a file, waiting up to
        // five seconds. Frames are therefore written one at a time and in offer order.
        for (seed in listOf(0, 100)) {
            val count = writer.getFiles().size
            writer.offerFrame(nv21(seed))
            val deadline = System.currentTimeMillis() + 5000
            while (writer.getFiles().size == count && System.currentTimeMillis() < deadline) Thread.sleep(5)
        }
        writer.stop()
        executor.shutdown()
        // The writer is stopped and the executor shut down before reading. Each stored file is
        // then read into a 12-byte buffer, and after releaseFiles the list must be empty.
        val frames = writer.getFiles().map { file ->
            val buffer = ByteBuffer.allocate(12)
            assertEquals(12, writer.readFile(file, buffer))
            buffer.array()
        }
        writer.releaseFiles()
        assertTrue(writer.getFiles().isEmpty())
        return frames
    }

    @Test
    fun boomerangFramesAreReadBackInOrderAsPlanarYuv() {
        val frames = capture(swapChroma = true)
        assertEquals(2, frames.size)
        // luma kept, then the U plane (8+1, 8+3) and the V plane (8, 8+2)
        assertArrayEquals(byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 9, 11, 8, 10), frames[0])
        assertEquals(100.toByte(), frames[1][0])
    }

    @Test
    fun withoutSwapTheChromaPairsTurnToUv() {
        val frames = capture(swapChroma = false)
        // Without the swap, the pairs (8, 9) and (10, 11) come out interleaved as 9, 8, 11, 10.
        assertArrayEquals(byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 9, 8, 11, 10), frames[0])
    }
}
