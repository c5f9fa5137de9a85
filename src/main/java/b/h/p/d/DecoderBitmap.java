/*
 * Encodes one still bitmap into a video file by repeatedly feeding the same converted frame to a
 * RecorderVideo. createOutputFile stores the listener and pass count, raises the running flag and
 * calls deliverNow, then releases resources and returns the file unless decoding failed or
 * release() cleared the flag. decode() prepares the recorder, converts the bitmap once into
 * frameBuffer, and encodes frames whose bytes the recorder pulls through fillFrame.
 */
package b.h.p.d;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.util.Log;

import b.h.p.MediaEncoder;
import b.h.p.MediaUtils;
import b.h.p.f.FrameUtils;

import com.vk.media.recorder.RecorderVideo;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class DecoderBitmap extends DecoderBase implements MediaEncoder.OutputFactory {
    private static final String TAG = "DecoderBitmap";
    private final RecorderVideo recorder = new RecorderVideo();
    private final MediaUtils.FrameSize videoSize = new MediaUtils.FrameSize();
    private final Bitmap bitmap;
    private final long durationMs;
    private final File outputFile;
    private ByteBuffer frameBuffer;
    private MediaEncoder.EncoderListener progressListener;
    private int passCount = 1;
    /**
     * Set by createOutputFile and cleared only by release(); it is atomic so that a stop from
     * another thread reaches the frame loop and fillFrame.
     */
    private AtomicBoolean running = new AtomicBoolean();
    /** The result of the last decode that deliverNow ran. */
    private final AtomicBoolean decoded = new AtomicBoolean();

    public DecoderBitmap(Bitmap bitmap, long durationMs, File file) {
        videoSize.setSize(bitmap.getWidth(), bitmap.getHeight());
        this.durationMs = durationMs;
        this.outputFile = file;
        this.bitmap = bitmap;

        recorder.setFrameCallback(new RecorderVideo.FrameCallback() {
            @Override
            public void onEncodedData(ByteBuffer videoData, MediaCodec.BufferInfo bufferInfo) {
                // not used
            }

            @Override
            public int fillFrame(ByteBuffer buf) {
                if (!running.get()) {
                    return 0;
                }
                // Copies at most buf.limit() bytes, starting at position 0, and returns that count; for
                // example, a 100-byte limit and a 150-byte frame copy 100 bytes.
                final byte[] original = frameBuffer.array();

                final int length = Math.min(buf.limit(), original.length);
                buf.clear();
                buf.put(original, 0, length);
                return length;
            }
        });
    }

    @Override
    public File createOutputFile(MediaEncoder.EncoderListener progressListener, int passCount) {
        this.progressListener = progressListener;
        this.passCount = passCount;

        running.set(true);
        deliverNow(new Callback() {
            @Override
            public void onStart() {
                // nothing
            }

            @Override
            public void onResult(boolean success) {
                decoded.set(success);
            }
        });
        // Null is returned instead of the file when decoding failed or release() ran during
        // deliverNow.
        final boolean isOk = running.get() && decoded.get();
        finishRecording();
        return isOk ? outputFile : null;
    }

    @Override
    public void release() {
        running.set(false);
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    @Override
    public boolean decode() {
        boolean isOk = false;
        // One frame per 30 ms by integer division: 3000 ms gives 100 frames, and anything under 30
        // ms gives none, so the loop is skipped and true is returned.
        final long frameCount = durationMs / 30;
        try {
            recorder.prepare(this.videoSize.getWidth(), this.videoSize.getHeight(), MediaUtils.getDefaultBitrate(), 30, outputFile, false);
            frameBuffer = FrameUtils.bitmapToYuv(bitmap, recorder.isPlanar());

            // Percent per frame for this pass: passCount 1 and 100 frames give 1, so each frame
            // reports its index as the percent and the last frame reports 99.
            final float percentPerFrame = (100f / passCount) / frameCount;

            recorder.start();
            for (int frame = 0; frame < frameCount; frame++) {

                if (!running.get()) {
                    // stop requested
                    return false;
                }

                recorder.encodeFrame(frame == frameCount - 1);
                if (progressListener != null && passCount > 0) {
                    int position = (int) (frame * percentPerFrame);
                    progressListener.onProgress(position);
                }
            }
            isOk = true;
        } catch (Exception ex) {
            Log.e(TAG, "can't decode " + ex);
        } finally {
            // Runs on success, error or stop, so the recorder is always released and the frame
            // buffer dropped.
            recorder.release();
            frameBuffer = null;
        }
        return isOk;
    }

    public void deleteOutputFile() {
        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
    }

    public void finishRecording() {
        recorder.release();
        shutdownExecutor();
    }
}
