/*
 * Runs a MediaCodec AVC encoder into an MP4 MediaMuxer. Calls go in this order: setFrameCallback,
 * prepare, start, then encodeFrame for each frame with true on the last one, then release.
 * Timestamps come from a frame counter and the fps. The muxer track is added and started lazily,
 * on the codec's first format change or first real sample, whichever comes first.
 */
package com.vk.media.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Encodes YUV frames into an AVC video file. Each encodeFrame pulls one frame's bytes from the
 * frame callback, and each encoded buffer goes to the file and to the callback.
 */
public class RecorderVideo {
    public interface FrameCallback {
        void onEncodedData(ByteBuffer videoData, MediaCodec.BufferInfo bufferInfo);

        /**
         * Writes one frame's bytes from position 0 of the buffer and returns their count, which
         * becomes the queued size.
         */
        int fillFrame(ByteBuffer buffer);
    }

    private static final long TIMEOUT_US = 10000;
    private FrameCallback frameCallback;
    private MediaCodec codec;
    private MediaMuxer muxer;
    private int track = -1;
    private boolean planar;
    private int fps;
    private int frameIndex;

    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void prepare(int width, int height, int bitrate, int fps, File file, boolean planar) throws Exception {
        this.planar = planar;
        this.fps = fps;
        frameIndex = 0;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, planar
                ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /** True when the encoder takes planar (I420) frames, false for semi-planar (NV12). */
    public boolean isPlanar() {
        return planar;
    }

    public void start() {
        codec.start();
    }

    public void encodeFrame(boolean last) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            // Without a callback, an empty buffer is still queued and given a timestamp.
            int size = frameCallback != null ? frameCallback.fillFrame(input) : 0;
            // At 30 fps, frame 45 gets 45 * 1000000 / 30 = 1500000 µs; the long factor keeps the
            // product from overflowing.
            long timeUs = frameIndex++ * 1000000L / fps;
            codec.queueInputBuffer(index, 0, size, timeUs, last ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        }
        // For a frame that is not the last, drain takes only the output that is ready. For the
        // last frame it waits for end of stream, or until more than 100 polls of 10 ms each come
        // back empty.
        drain(last);
    }

    private void drain(boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                startMuxer();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // Codec-config buffers are not written as samples; the track's format from
                // getOutputFormat carries that data.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    startMuxer();
                    // Limits the buffer to the valid bytes of this sample before it is written.
                    data.position(info.offset).limit(info.offset + info.size);
                    muxer.writeSampleData(track, data, info);
                    if (frameCallback != null) {
                        frameCallback.onEncodedData(data, info);
                    }
                }
                // Every dequeued output buffer goes back to the codec, whether it was written or
                // not, so the codec does not run out of buffers.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && (!untilEnd || ++idle > 100)) {
                return;
            }
        }
    }

    private void startMuxer() {
        // The track < 0 check makes the muxer start once, since tracks can only be added before
        // MediaMuxer.start.
        if (track < 0) {
            track = muxer.addTrack(codec.getOutputFormat());
            muxer.start();
        }
    }

    public void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
            codec = null;
        }
        if (muxer != null) {
            try {
                // Only a started muxer is stopped, and stop errors are ignored, so both objects
                // are still released.
                if (track >= 0) {
                    muxer.stop();
                }
            } catch (Exception ignored) {
            }
            muxer.release();
            muxer = null;
        }
        // Resetting track lets a later prepare add and start a new track.
        track = -1;
    }
}
