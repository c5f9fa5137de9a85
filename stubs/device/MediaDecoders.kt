package device

import android.media.MediaCodecInfo
import android.media.MediaFormat
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * Stand-in for the device's VP8 and H.264 video decoders, which Robolectric lacks: each passes its
 * samples through as the decoded output, so that a player gets its frames at the clip's pace.
 */
object MediaDecoders {

    fun install() {
        for (mime in listOf(MediaFormat.MIMETYPE_VIDEO_VP8, MediaFormat.MIMETYPE_VIDEO_AVC)) {
            val name = "device.decoder.$mime"
            val level = MediaCodecInfo.CodecProfileLevel().apply { profile = 1; level = 0x800 }
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat.createVideoFormat(mime, 1920, 1080))
                    .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                    .setProfileLevels(if (mime == MediaFormat.MIMETYPE_VIDEO_AVC) arrayOf(level) else arrayOf()).build())
                .build())
            ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })
        }
    }
}
