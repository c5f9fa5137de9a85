/*
 * Stand-in for the native (JNI) media encoder, a device-side engine that can't run here. It
 * composes plainly: each video sample of the input becomes one output frame, followed by the
 * pixels of every layer bitmap the callback gives for that frame (a still layer is asked once, at
 * frame 0); the music file's audio track, or else the input's own, becomes the output's audio,
 * delayed by musicDelay ms. Volumes, matrix, mirror and radius are not applied. It writes with MediaMuxer and reports progress and bytes.
 */
package com.vk.medianative;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class NativeMediaEncoder {
    private final MediaEncoderSettings settings;
    private volatile boolean released;
    private int bytes;

    private NativeMediaEncoder(MediaEncoderSettings settings) {
        this.settings = settings;
    }

    public static NativeMediaEncoder create(MediaEncoderSettings settings) {
        return new NativeMediaEncoder(settings);
    }

    public boolean encode() {
        String audioPath = settings.musicFilePath != null ? settings.musicFilePath : settings.inputFilePath;
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            video.setDataSource(settings.inputFilePath);
            audio.setDataSource(audioPath);
            int videoTrack = findTrack(video, "video/");
            int audioTrack = findTrack(audio, "audio/");
            if (videoTrack < 0) {
                return false;
            }
            long frameCount = countSamples(settings.inputFilePath, videoTrack);
            muxer = new MediaMuxer(settings.outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, settings.videoWidth, settings.videoHeight);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, settings.videoBitrate);
            int outVideo = muxer.addTrack(videoFormat);
            int outAudio = audioTrack >= 0 ? muxer.addTrack(audio.getTrackFormat(audioTrack)) : -1;
            muxer.start();
            bytes = 0;

            ByteBuffer sample = ByteBuffer.allocate(Math.max(maxSampleSize(video, videoTrack), maxSampleSize(audio, audioTrack)));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            video.selectTrack(videoTrack);
            int frame = 0;
            int size;
            while (!released && (size = video.readSampleData(sample, 0)) >= 0) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(sample.array(), 0, size);
                writeLayers(frame, out);
                info.set(0, out.size(), video.getSampleTime(), 0);
                write(muxer, outVideo, out.toByteArray(), info);
                frame++;
                settings.callback.onProgress((int) (frame * 100 / frameCount));
                video.advance();
                sample.clear();
            }
            if (outAudio >= 0) {
                audio.selectTrack(audioTrack);
                while (!released && (size = audio.readSampleData(sample, 0)) >= 0) {
                    info.set(0, size, audio.getSampleTime() + settings.musicDelay * 1000L, 0);
                    write(muxer, outAudio, Arrays.copyOf(sample.array(), size), info);
                    audio.advance();
                    sample.clear();
                }
            }
            muxer.stop();
            return frame > 0 && !released;
        } catch (Exception e) {
            return false;
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            video.release();
            audio.release();
        }
    }

    private void writeLayers(int frame, ByteArrayOutputStream out) {
        int layers = settings.animatedLayers != null ? settings.animatedLayers.length : 0;
        for (int layer = 0; layer < layers; layer++) {
            if (frame > 0 && !settings.animatedLayers[layer]) {
                continue;
            }
            Bitmap bitmap = settings.callback.getLayerBitmap(frame, layer);
            if (bitmap != null) {
                ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
                bitmap.copyPixelsToBuffer(pixels);
                out.write(pixels.array(), 0, pixels.capacity());
            }
        }
    }

    private void write(MediaMuxer muxer, int track, byte[] data, MediaCodec.BufferInfo info) {
        muxer.writeSampleData(track, ByteBuffer.wrap(data), info);
        bytes += data.length;
        settings.callback.onBytes(bytes);
    }

    private static int findTrack(MediaExtractor extractor, String prefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    private static long countSamples(String path, int track) throws java.io.IOException {
        MediaExtractor counter = new MediaExtractor();
        try {
            counter.setDataSource(path);
            counter.selectTrack(track);
            long count = 0;
            ByteBuffer probe = ByteBuffer.allocate(maxSampleSize(counter, track));
            while (counter.readSampleData(probe, 0) >= 0) {
                count++;
                counter.advance();
                probe.clear();
            }
            return Math.max(count, 1);
        } finally {
            counter.release();
        }
    }

    static int maxSampleSize(MediaExtractor extractor, int track) {
        if (track < 0) {
            return 0;
        }
        MediaFormat format = extractor.getTrackFormat(track);
        return format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20;
    }

    public void release() {
        released = true;
    }
}
