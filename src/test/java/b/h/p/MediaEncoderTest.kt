/*
 * Drives MediaEncoder.Builder through its main paths on Robolectric shadows: a direct copy, a
 * transcode, a failed read, a composition of frame layers with music, a cancel, a still-image clip
 * and the choice of recorder. The helpers register fake metadata with ShadowMediaMetadataRetriever
 * and fake samples with ShadowMediaExtractor, both keyed by path, so the encoder reads media
 * without real codecs. Progress records every percentage and the last byte count reported. Each
 * test checks these against sizes worked out from its inputs.
 */
package b.h.p

import android.graphics.Bitmap
import android.media.MediaFormat
import android.media.MediaMetadataRetriever.*
import b.h.p.d.DecoderBitmap
import b.h.p.d.Encoder18Api
import b.h.p.d.EncoderSoftware
import com.vk.media.camera.CameraRender
import com.vk.medianative.MediaEncoderSettings
import com.vk.media.recorder.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class MediaEncoderTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Every onProgress value is kept in order, but onBytes overwrites, so bytes holds only the
     * last total reported.
     */
    private class Progress : MediaEncoder.EncoderListener {
        val values = mutableListOf<Int>()
        var bytes = 0
        override fun onProgress(progress: Int) { values += progress }
        override fun onBytes(bytes: Int) { this.bytes = bytes }
    }

    /**
     * Writes 64 known bytes to a new file and registers metadata for its path, with a duration of
     * 1000. The tests vary only bitrate and frame size, and that steers the builder between
     * copying and transcoding.
     */
    private fun video(name: String, bitrate: Int, width: Int, height: Int): File {
        val file = folder.newFile(name)
        file.writeBytes(ByteArray(64) { it.toByte() })
        val path = file.absolutePath
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_BITRATE, bitrate.toString())
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, width.toString())
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, height.toString())
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "1000")
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_MIMETYPE, "video/mp4")
        return file
    }

    /**
     * Registers one track under path for the shadow extractor, with KEY_MAX_INPUT_SIZE set to
     * sampleSize and a duration of 1000000 microseconds. The comments below count data as samples
     * of sampleSize bytes, e.g. 30 bytes at 10 give three frames.
     */
    private fun track(path: String, mime: String, data: ByteArray, sampleSize: Int) {
        val format = if (mime.startsWith("video/")) MediaFormat.createVideoFormat(mime, 1920, 1080).apply {
            setInteger(MediaFormat.KEY_FRAME_RATE, 30)
        } else MediaFormat.createAudioFormat(mime, 44100, 2)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, sampleSize)
        format.setLong(MediaFormat.KEY_DURATION, 1000000)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, data)
    }

    @Test
    fun compatibleVideoIsCopiedAsItIs() {
        // A 1500000 bit/s 640x360 clip gets Encoder18Api and is copied byte for byte. It reports
        // 100 once and all 64 bytes.
        val input = video("in.mp4", 1500000, 640, 360)
        val output = File(folder.root, "out.mp4")
        val progress = Progress()
        val encoder = MediaEncoder.Builder(input, output, progress).build()
        assertTrue(encoder is Encoder18Api)
        assertTrue(encoder.encode())
        assertArrayEquals(input.readBytes(), output.readBytes())
        assertEquals(listOf(100), progress.values)
        assertEquals(64, progress.bytes)
    }

    @Test
    fun oversizedVideoIsTranscodedWithProgress() {
        val input = video("big.mp4", 8000000, 1920, 1080)
        // Every file-descriptor data source is mapped to the key "big-input". The extractor,
        // opened from the input's descriptor, then finds the 40-byte track registered on the next
        // line as four 10-byte samples.
        DataSource.setFileDescriptorTransform { _, _ -> "big-input" }
        track("big-input", MediaFormat.MIMETYPE_VIDEO_AVC, ByteArray(40) { 1 }, 10)
        val output = File(folder.root, "small.mp4")
        val progress = Progress()
        assertTrue(MediaEncoder.Builder(input, output, progress).build().encode())
        assertEquals(40L, output.length())
        assertEquals(100, progress.values.last())
        assertEquals(40, progress.bytes)
        // the input file is closed once transcoded
        assertFalse(File("/proc/self/fd").listFiles()!!.any {
            runCatching { Files.readSymbolicLink(it.toPath()) }.getOrNull() == input.canonicalFile.toPath()
        })
    }

    @Test
    fun unreadableInputFailsAndLeavesNoOutput() {
        val input = video("bad.mp4", 8000000, 1920, 1080)
        // The descriptor maps to a key with no track registered, so the extractor has nothing to
        // read. encode must return false and must not leave a partial output file.
        DataSource.setFileDescriptorTransform { _, _ -> "nothing-registered" }
        val output = File(folder.root, "bad-out.mp4")
        assertFalse(MediaEncoder.Builder(input, output).build().encode())
        assertFalse(output.exists())
    }

    /**
     * Returns a 2x1 ARGB bitmap of 8 bytes and records each frame number asked for. The test below
     * shows that an animated layer is asked again for later frames and a still one only once.
     */
    private class Layer(private val animated: Boolean, private val color: Int) : MediaEncoder.FrameSource {
        val asked = mutableListOf<Int>()
        override fun getFrame(frameNumber: Int): Bitmap {
            asked += frameNumber
            return Bitmap.createBitmap(intArrayOf(color, color), 2, 1, Bitmap.Config.ARGB_8888)
        }
        override fun isReady() = true
        override fun isAnimated() = animated
    }

    @Test
    fun framesLayersAndMusicAreComposedIntoOneVideo() {
        val input = folder.newFile("clip.mp4")
        val music = folder.newFile("song.m4a")
        track(input.absolutePath, MediaFormat.MIMETYPE_VIDEO_AVC, ByteArray(30) { 2 }, 10)
        track(music.absolutePath, MediaFormat.MIMETYPE_AUDIO_AAC, ByteArray(7) { 3 }, 7)
        val still = Layer(false, 0xFF00FF00.toInt())
        val animated = Layer(true, 0xFFFF0000.toInt())
        val output = File(folder.root, "story.mp4")
        val progress = Progress()
        // Adding an audio file and frame sources makes the builder pick EncoderSoftware. settings
        // is not public, so it is read by reflection, and the 1920x1080 track is expected to be
        // scaled to 1280x720.
        val builder = MediaEncoder.Builder(input, output, progress)
        builder.audioFile = music
        builder.addFrameSource(still)
        builder.addFrameSource(animated)
        val encoder = builder.build()
        assertTrue(encoder is EncoderSoftware)
        val settings = EncoderSoftware::class.java.getDeclaredField("settings").apply { isAccessible = true }.get(encoder) as MediaEncoderSettings
        assertEquals(listOf(1280, 720), listOf(settings.videoWidth, settings.videoHeight))
        assertTrue(encoder.encode())
        // The still layer is fetched once, for frame 0, while the animated one is asked for each
        // of the three video frames, so 1 + 3 = 4 bitmaps are written. Progress steps by thirds
        // (100 / 3 = 33, then 66, then 100), and bytes totals 30 + 32 + 7 = 69.
        assertEquals(listOf(0), still.asked)
        assertEquals(listOf(0, 1, 2), animated.asked)
        // three 10-byte frames, four 8-byte layer bitmaps, one 7-byte music sample
        assertEquals(30L + 4 * 8 + 7, output.length())
        assertEquals(listOf(33, 66, 100), progress.values)
        assertEquals(69, progress.bytes)
    }

    @Test
    fun cancelDuringTheInputPassStopsTheSoftwareEncoder() {
        val input = folder.newFile("c.mp4")
        track(input.absolutePath, MediaFormat.MIMETYPE_VIDEO_AVC, ByteArray(10), 10)
        val output = File(folder.root, "c-out.mp4")
        val builder = MediaEncoder.Builder(input, output)
        // lateinit lets the factory capture encoder before build returns. The variable is only
        // read once encode calls createOutputFile, and by then it is set.
        lateinit var encoder: MediaEncoder
        var released = false
        // The factory cancels the encoder from inside the input pass and returns null. encode must
        // then fail, release the factory and write no output.
        builder.outputFactory = object : MediaEncoder.OutputFactory {
            override fun createOutputFile(progressListener: MediaEncoder.EncoderListener, passCount: Int): File? {
                encoder.cancel()
                return null
            }
            override fun release() { released = true }
        }
        encoder = builder.build()
        assertFalse(encoder.encode())
        assertTrue(released)
        assertFalse(output.exists())
    }

    @Test
    fun stillImageBecomesClipFrames() {
        val bitmap = Bitmap.createBitmap(IntArray(8) { 0xFF3366CC.toInt() }, 4, 2, Bitmap.Config.ARGB_8888)
        val clip = File(folder.root, "still.mp4")
        // The comment below reads 90 as milliseconds, giving three frames of 4 * 2 * 3 / 2 = 12
        // bytes, 36 in all. Progress gets one value per frame, i * 100 / 3, which is 0, 33, 66, so
        // it never reaches 100 here.
        val decoder = DecoderBitmap(bitmap, 90, clip)
        val progress = Progress()
        // createOutputFile writes the clip and returns that same file.
        assertEquals(clip, decoder.createOutputFile(progress, 1))
        // 90 ms gives three frames of 4 * 2 * 3 / 2 bytes, each the bitmap's NV12 bytes
        val bytes = clip.readBytes()
        assertEquals(36, bytes.size)
        assertArrayEquals(bytes.copyOfRange(0, 12), bytes.copyOfRange(24, 36))
        assertEquals(listOf(0, 33, 66), progress.values)
        // a clip that can't be written is no output
        assertNull(DecoderBitmap(bitmap, 90, File(folder.root, "missing/still.mp4")).createOutputFile(progress, 1))
    }

    @Test
    fun recorderIsChosenByTypeAndDevice() {
        val context = RuntimeEnvironment.getApplication()
        // LOOP gives the ping-pong recorder and LIVE RecorderSurface18. For VIDEO, usePBO true
        // switches the result from RecorderSurfaceCompat21 to RecorderSurface18.
        fun make(type: RecorderBase.RecordingType, usePBO: Boolean) = MediaFactory.createRecorder(context, CameraRender(), type, usePBO)
        assertTrue(make(RecorderBase.RecordingType.LOOP, false) is RecorderPingPong)
        assertTrue(make(RecorderBase.RecordingType.LIVE, false) is RecorderSurface18)
        assertTrue(make(RecorderBase.RecordingType.VIDEO, false) is RecorderSurfaceCompat21)
        assertTrue(make(RecorderBase.RecordingType.VIDEO, true) is RecorderSurface18)
        assertTrue(MediaFactory.createDefaultRecorder() is RecorderCamcorderCompat)
    }
}
