/*
 * Stand-in for the in-house video transcoding engine, which drives the device's hardware codecs.
 * It reads the input's tracks with MediaExtractor, asks the strategy for each track's output
 * format, passes each sample of a re-encoded track through a MediaCodec encoder of that format and
 * writes all tracks with MediaMuxer, reporting progress (0..1) and the bytes written. It skips the
 * decode step, so on a device it only suits inputs that need no decoding; under Robolectric the
 * Android media classes pass the samples through.
 */
package com.vk.media.ext.encoder.engine;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.vk.media.ext.encoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaTranscoderEngine {
    public interface ProgressCallback {
        void onProgress(double progress);

        void onBytes(int bytes);
    }

    private static final long TIMEOUT_US = 10000;
    private FileDescriptor input;
    private ProgressCallback progressCallback;
    private int bytes;

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setDataSource(FileDescriptor fileDescriptor) {
        this.input = fileDescriptor;
    }

    public void transcodeVideo(String outputPath, MediaFormatStrategy strategy) throws IOException {
        if (input == null) {
            throw new IllegalStateException("no data source");
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int trackCount = 0;
        MediaCodec[] encoders = new MediaCodec[0];
        try {
            extractor.setDataSource(input);
            trackCount = extractor.getTrackCount();
            encoders = new MediaCodec[trackCount];
            int[] outTracks = new int[trackCount];
            int sampleSize = 0;
            long durationUs = 0;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat inFormat = extractor.getTrackFormat(i);
                String mime = inFormat.getString(MediaFormat.KEY_MIME);
                MediaFormat outFormat = mime == null ? null : mime.startsWith("video/")
                        ? strategy.createVideoOutputFormat(inFormat)
                        : mime.startsWith("audio/") ? strategy.createAudioOutputFormat(inFormat) : null;
                if (outFormat != null) {
                    encoders[i] = MediaCodec.createEncoderByType(outFormat.getString(MediaFormat.KEY_MIME));
                    encoders[i].configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    encoders[i].start();
                }
                outTracks[i] = muxer.addTrack(outFormat != null ? outFormat : inFormat);
                if (inFormat.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, inFormat.getLong(MediaFormat.KEY_DURATION));
                }
                extractor.selectTrack(i);
                sampleSize = Math.max(sampleSize, inFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                        ? inFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
            }
            if (trackCount == 0) {
                throw new IOException("no tracks");
            }
            muxer.start();
            bytes = 0;
            ByteBuffer sample = ByteBuffer.allocate(sampleSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int track;
            while ((track = extractor.getSampleTrackIndex()) >= 0) {
                sample.clear();
                int size = extractor.readSampleData(sample, 0);
                if (size < 0) {
                    break;
                }
                long timeUs = extractor.getSampleTime();
                if (encoders[track] == null) {
                    info.set(0, size, timeUs, extractor.getSampleFlags());
                    write(muxer, outTracks[track], sample, info);
                } else {
                    encode(encoders[track], muxer, outTracks[track], sample, size, timeUs, false);
                }
                if (progressCallback != null && durationUs > 0) {
                    progressCallback.onProgress(Math.min(1.0, timeUs / (double) durationUs));
                }
                extractor.advance();
            }
            for (int i = 0; i < trackCount; i++) {
                if (encoders[i] != null) {
                    encode(encoders[i], muxer, outTracks[i], sample, 0, 0, true);
                }
            }
            muxer.stop();
            if (progressCallback != null) {
                progressCallback.onProgress(1.0);
            }
        } finally {
            for (MediaCodec encoder : encoders) {
                if (encoder != null) {
                    encoder.release();
                }
            }
            muxer.release();
            extractor.release();
        }
    }

    private void encode(MediaCodec encoder, MediaMuxer muxer, int track, ByteBuffer sample, int size, long timeUs, boolean end) {
        int index = encoder.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer in = encoder.getInputBuffer(index);
            in.clear();
            sample.position(0).limit(size);
            in.put(sample);
            sample.clear();
            encoder.queueInputBuffer(index, 0, size, timeUs, end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idle = 0;
        while (true) {
            int out = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (out >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    write(muxer, track, encoder.getOutputBuffer(out), info);
                }
                encoder.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (out == MediaCodec.INFO_TRY_AGAIN_LATER && (!end || ++idle > 100)) {
                return;
            }
        }
    }

    private void write(MediaMuxer muxer, int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        data.position(info.offset).limit(info.offset + info.size);
        muxer.writeSampleData(track, data, info);
        bytes += info.size;
        if (progressCallback != null) {
            progressCallback.onBytes(bytes);
        }
    }
}
