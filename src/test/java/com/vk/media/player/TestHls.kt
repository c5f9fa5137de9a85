/*
 * Builds a local HLS stream of tiny H.264 pictures packed into MPEG transport stream segments.
 * master() writes, for each size, one-second segment files and a media playlist, and adds a line
 * to the master playlist. segment() writes the PAT and PMT sections, then 25 PES packets of 40 ms
 * apart. Each PES packet holds an access unit whose first frame also carries a sequence parameter
 * set from sps(). packets() cuts each payload into 188-byte transport packets. Bits is a
 * most-significant-bit-first writer that sps() uses for its Exp-Golomb fields.
 */
package com.vk.media.player

import java.io.ByteArrayOutputStream
import java.io.File

/** A local HLS video: renditions of H.264 in MPEG-TS segments of 1 s, with their master playlist. */
object TestHls {

    /**
     * Gathers bits in cur and writes a byte to out each time n reaches 8.
     */
    private class Bits {
        val out = ByteArrayOutputStream()
        private var cur = 0
        private var n = 0
        fun bit(b: Int) { cur = (cur shl 1) or b; if (++n == 8) { out.write(cur); cur = 0; n = 0 } }
        fun bits(v: Int, count: Int) { for (i in count - 1 downTo 0) bit((v shr i) and 1) }
        /**
         * Unsigned Exp-Golomb: writes len - 1 zeros, then v + 1 in len bits; for v = 2, x = 3 and
         * len = 2, giving 0 1 1.
         */
        fun ue(v: Int) { val x = v + 1; val len = 32 - Integer.numberOfLeadingZeros(x); bits(0, len - 1); bits(x, len) }
        /**
         * Appends a stop bit of 1, then zeros up to the next byte boundary.
         */
        fun done(): ByteArray { bit(1); while (n != 0) bit(0); return out.toByteArray() }
    }

    private fun sps(width: Int, height: Int) = Bits().run {
        bits(0x67, 8); bits(66, 8); bits(0xC0, 8); bits(30, 8)
        // Width and height are written in 16-pixel macroblocks minus one, e.g. 1280 gives 79 and
        // 720 gives 44; every size the tests use is a multiple of 16.
        ue(0); ue(0); ue(2); ue(1); bit(0); ue(width / 16 - 1); ue(height / 16 - 1); bit(1); bit(1); bit(0); bit(0)
        done()
    }

    /**
     * MSB-first CRC-32 with polynomial 0x04C11DB7, starting from all ones and with no final
     * inversion, the form MPEG-2 table sections carry.
     */
    private fun crc32(data: ByteArray): Int {
        var crc = -1
        for (b in data) {
            crc = crc xor ((b.toInt() and 0xFF) shl 24)
            repeat(8) { crc = if (crc < 0) (crc shl 1) xor 0x04C11DB7 else crc shl 1 }
        }
        return crc
    }

    private fun section(body: ByteArray): ByteArray {
        val crc = crc32(body)
        // The leading 0 is the pointer field before the section; the CRC follows the body in
        // big-endian order.
        return byteArrayOf(0) + body + byteArrayOf((crc ushr 24).toByte(), (crc ushr 16).toByte(), (crc ushr 8).toByte(), crc.toByte())
    }

    /**
     * cc is a one-element array so its continuity counter carries over between calls for the same
     * PID; the counter is masked to 4 bits and wraps at 16.
     */
    private fun packets(pid: Int, payload: ByteArray, cc: IntArray, out: ByteArrayOutputStream) {
        var pos = 0
        var first = true
        while (pos < payload.size) {
            val n = minOf(184, payload.size - pos)
            // Each packet starts with the sync byte; only the first packet of a payload sets the
            // payload-unit-start bit next to the PID's high bits.
            out.write(0x47); out.write((if (first) 0x40 else 0) or (pid shr 8)); out.write(pid and 0xFF)
            if (n == 184) {
                out.write(0x10 or (cc[0]++ and 0xF))
            } else {
                // A short last chunk gets an adaptation field of 183 - n bytes (one flags byte
                // plus 0xFF stuffing): for n = 100 that is 4 + 1 + 83 + 100 = 188 bytes; for n =
                // 183 the length byte is 0 and nothing follows it.
                out.write(0x30 or (cc[0]++ and 0xF)); out.write(183 - n)
                if (183 - n > 0) { out.write(0); repeat(182 - n) { out.write(0xFF) } }
            }
            out.write(payload, pos, n)
            pos += n
            first = false
        }
    }

    private fun segment(width: Int, height: Int, startMs: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val pat = section(byteArrayOf(0x00, 0xB0.toByte(), 13, 0, 1, 0xC1.toByte(), 0, 0, 0, 1, 0xF0.toByte(), 0))
        val pmt = section(byteArrayOf(0x02, 0xB0.toByte(), 18, 0, 1, 0xC1.toByte(), 0, 0, 0xE1.toByte(), 0, 0xF0.toByte(), 0,
            0x1B, 0xE1.toByte(), 0, 0xF0.toByte(), 0))
        // PAT and PMT go out once per segment, so each gets a fresh counter.
        packets(0, pat, intArrayOf(0), out)
        packets(0x1000, pmt, intArrayOf(0), out)
        val cc = intArrayOf(0)
        for (i in 0 until 25) {
            // PTS is in 90 kHz ticks: for a segment starting at 1000 ms, frame 1 is at 1040 * 90 =
            // 93600.
            val pts = (startMs + i * 40) * 90L
            val start = byteArrayOf(0, 0, 0, 1)
            var es = start + byteArrayOf(0x09, 0xF0.toByte())
            // Only the first frame of a segment carries the parameter sets, placed ahead of its
            // slice.
            if (i == 0) es += start + sps(width, height) + start + byteArrayOf(0x68, 0xCE.toByte(), 0x38, 0x80.toByte())
            es += start + byteArrayOf(if (i == 0) 0x65 else 0x41, 0x88.toByte()) + ByteArray(40) { 0x55 }
            // The PES header holds a 5-byte PTS: the 33-bit value is split into 3, 15 and 15 bits,
            // each group followed by a marker bit of 1.
            val header = byteArrayOf(0, 0, 1, 0xE0.toByte(), 0, 0, 0x80.toByte(), 0x80.toByte(), 5,
                (0x21 or ((pts shr 29) and 0x0E).toInt()).toByte(), (pts shr 22).toByte(), (((pts shr 14) and 0xFE) or 1).toByte(),
                (pts shr 7).toByte(), (((pts shl 1) and 0xFE) or 1).toByte())
            packets(0x100, header + es, cc, out)
        }
        return out.toByteArray()
    }

    /** The master playlist of [sizes] renditions, each of [seconds] segments. */
    fun master(dir: File, sizes: List<Pair<Int, Int>>, seconds: Int): File {
        val master = StringBuilder("#EXTM3U\n")
        for ((w, h) in sizes) {
            val media = StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n")
            for (s in 0 until seconds) {
                // Files are named by height and index; segment s starts at s * 1000 ms, so
                // timestamps run on across the segments.
                File(dir, "v${h}_$s.ts").writeBytes(segment(w, h, s * 1000))
                media.append("#EXTINF:1.0,\nv${h}_$s.ts\n")
            }
            File(dir, "v$h.m3u8").writeText(media.append("#EXT-X-ENDLIST\n").toString())
            // BANDWIDTH grows with the picture area, e.g. 1280 x 720 x 4 = 3686400.
            master.append("#EXT-X-STREAM-INF:BANDWIDTH=${w * h * 4},RESOLUTION=${w}x$h\nv$h.m3u8\n")
        }
        return File(dir, "master.m3u8").apply { writeText(master.toString()) }
    }
}
