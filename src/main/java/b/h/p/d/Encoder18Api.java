/*
 * Re-encodes the input file to the output path with MediaTranscoderEngine when EncoderBase cannot
 * simply copy it. isSupported opens the input, hands its descriptor and the inner FormatStrategy
 * to the engine, and deletes the output on failure. FormatStrategy builds AAC audio and AVC video
 * formats from the builder options. The engine's progress and byte counts are forwarded to the
 * listener.
 */
package b.h.p.d;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import b.h.p.MediaEncoder;

import com.vk.media.ext.encoder.engine.MediaTranscoderEngine;
import com.vk.media.ext.encoder.format.MediaFormatStrategy;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

@TargetApi(18)
public class Encoder18Api extends EncoderBase implements MediaTranscoderEngine.ProgressCallback {

    private static final String TAG = "Encoder18Api";

    private MediaTranscoderEngine transcoder = new MediaTranscoderEngine();
    private FormatStrategy formatStrategy = new FormatStrategy();
    private String tempPath;

    public Encoder18Api(final MediaEncoder.Builder builder) {
        super(builder);
    }

    private class FormatStrategy implements MediaFormatStrategy {

        @Override
        public MediaFormat createAudioOutputFormat(final MediaFormat inputFormat) {
            if (inputFormat == null) {
                return null;
            }
            // A bit rate of 0 in the options, like a missing input audio format, makes this return
            // null instead of an AAC format.
            if (options.getAudioBitRate() == 0) {
                return null;
            }
            final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE), inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, options.getAudioBitRate());
            return format;
        }

        @Override
        public MediaFormat createVideoOutputFormat(final MediaFormat inputFormat) {
            final int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            final int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);

            int framerate = inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
            // Scales so the longer side equals getMaxSide and the shorter side keeps the aspect
            // ratio, rounded up. With 640, a 1920x1080 input gives 640x360 and a 1080x1920 input
            // gives 360x640. Square inputs take the else branch and give 640x640.
            int longSize = options.getMaxSide();
            int outWidth = longSize;
            int outHeight = longSize;
            if (width < height) {
                outWidth = (int) Math.ceil(longSize * ((float) width / height));
            } else {
                outHeight = (int) Math.ceil(longSize * ((float) height / width));
            }

            final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
            // The bit rate is taken from options.getVideoBitRate(), the same value EncoderBase
            // compares with the input bit rate; the frame rate itself is copied from the input.
            format.setInteger(MediaFormat.KEY_BIT_RATE, options.getVideoBitRate());
            format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2); // key frame
            // The Surface color format means the encoder takes its frames from an input Surface
            // rather than from byte buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

            return format;
        }
    }

    private void deleteTempFile() {
        if (tempPath != null) {
            File file = new File(tempPath);
            if (file.exists()) {
                file.delete();
                tempPath = null;
            }
        }
    }

    @Override
    public void onProgress(double position) {
        if (progressListener != null) {
            // Treats position as a fraction and truncates it to a percent, so 0.425 becomes 42;
            // zero or negative positions report 0.
            progressListener.onProgress(position > 0 ? (int) (position * 100) : 0);
        }
    }

    @Override
    public void onBytes(int bytes) {
        if (progressListener != null) {
            progressListener.onBytes(bytes);
        }
    }

    @Override
    public boolean isSupported() {
        // tempPath names the output file so that the failure paths below can delete it.
        tempPath = options.getOutputFile().getAbsolutePath();
        // Transcoding runs only when the base class did not already copy the file; a copy or a
        // completed transcode is a success.
        boolean success = super.isSupported();
        if (!success) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(options.getInputFile());
                final FileDescriptor fileDescriptor = in.getFD();

                transcoder.setProgressCallback(this);
                transcoder.setDataSource(fileDescriptor);
                transcoder.transcodeVideo(options.getOutputFile().getAbsolutePath(), formatStrategy);
                success = true;
            } catch (IOException e) {
                deleteTempFile();
            } catch (Throwable ex) {
                Log.e(TAG, "Fatal error while encoding, this might be invalid format or bug in engine or Android.", ex);
                deleteTempFile();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException closeError) {
                        // Suppressed.
                    }
                }
            }
        }
        if (success) {
            logEncodingTime();
        }
        return success;
    }
}
