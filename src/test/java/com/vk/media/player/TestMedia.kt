package com.vk.media.player

import android.graphics.SurfaceTexture
import android.view.TextureView
import org.junit.Assert.fail
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/** Short local videos and a clock for the player tests. */
object TestMedia {

    private fun el(id: Long, vararg parts: ByteArray): ByteArray {
        val body = ByteArrayOutputStream().apply { parts.forEach { write(it) } }.toByteArray()
        val out = ByteArrayOutputStream()
        var shift = 24
        while (shift >= 0) { if (id shr shift != 0L) out.write((id shr shift).toInt() and 0xFF); shift -= 8 }
        out.write(0x01) // 8-byte size
        for (i in 6 downTo 0) out.write((body.size.toLong() shr (8 * i)).toInt() and 0xFF)
        out.write(body)
        return out.toByteArray()
    }

    private fun uint(id: Long, v: Long) = el(id, ByteBuffer.allocate(8).putLong(v).array())
    private fun str(id: Long, s: String) = el(id, s.toByteArray())

    /** A WebM (VP8) video of [frames] frames at 25 fps, [width] x [height], with a cue at its start. */
    fun webm(dir: File, name: String, width: Int, height: Int, frames: Int = 25): File {
        val info = el(0x1549A966, uint(0x2AD7B1, 1_000_000),
            el(0x4489, ByteBuffer.allocate(8).putDouble(frames * 40.0).array()))
        val tracks = el(0x1654AE6B, el(0xAE, uint(0xD7, 1), uint(0x73C5, 1), uint(0x83, 1), str(0x86, "V_VP8"),
            el(0xE0, uint(0xB0, width.toLong()), uint(0xBA, height.toLong()))))
        val cueSize = el(0x1C53BB6B, el(0xBB, uint(0xB3, 0), el(0xB7, uint(0xF7, 1), uint(0xF1, 0)))).size
        val cues = el(0x1C53BB6B, el(0xBB, uint(0xB3, 0), el(0xB7, uint(0xF7, 1),
            uint(0xF1, (info.size + tracks.size + cueSize).toLong()))))
        val blocks = (0 until frames).map { i ->
            el(0xA3, byteArrayOf(0x81.toByte(), ((i * 40) shr 8).toByte(), (i * 40).toByte(), 0x80.toByte()) + ByteArray(16) { i.toByte() })
        }
        val cluster = el(0x1F43B675, uint(0xE7, 0), *blocks.toTypedArray())
        val header = el(0x1A45DFA3, str(0x4282, "webm"), uint(0x4287, 2), uint(0x4285, 2))
        return File(dir, name).apply { writeBytes(header + el(0x18538067, info, tracks, cues, cluster)) }
    }

    /** The window's side of a texture view: it gets a surface before a player attaches. */
    fun giveSurface(view: TextureView) = view.setSurfaceTexture(SurfaceTexture(false))

    /** Runs the main looper in 10 ms steps (the players' threads meanwhile) until [done]. */
    fun runUntil(what: String, done: () -> Boolean) {
        repeat(3000) {
            if (done()) return
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(2)
        }
        fail("timed out waiting for $what")
    }
}
