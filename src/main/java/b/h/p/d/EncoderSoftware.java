/*
 * Builds native encoder settings from a MediaEncoder.Builder and, when the base encode does not
 * succeed, runs a NativeMediaEncoder over an input file. encode may first ask the output factory
 * to produce that input file, then creates the native encoder only if an input path exists and
 * startTimeMs is positive. cancel clears startTimeMs and releases the factory and the encoder. The
 * settings are constructed with this object as their callback. onProgress sends every reported
 * value through one ProgressTracker, which merges successive passes into a single 0 to 100 scale.
 */
package b.h.p.d;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import b.h.p.MediaEncoder;

import com.vk.medianative.MediaEncoderSettings;
import com.vk.medianative.MediaNative;
import com.vk.medianative.NativeMediaEncoder;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class EncoderSoftware extends EncoderBase implements MediaNative.EncoderHandler.Callback {
    /**
     * Also serves as the listener handed to the output factory, so the file-creation pass and the
     * native pass share one progress value and base.
     */
    private class ProgressTracker implements MediaEncoder.EncoderListener {
        private int progress;
        private int base;

        private ProgressTracker() {
            this.progress = 0;
            this.base = 0;
        }

        // When the reported value drops, a new pass has started and is mapped onto the remaining range.
        void update(int value) {
            // The raw value is compared with the last mapped progress. With progress at 80 and a
            // new value of 10, base becomes 80 and progress becomes 80 + 10 * 20 / 100 = 82. While
            // base is 0, progress simply equals the value.
            if (this.progress > value) {
                this.base = this.progress;
            }
            // Integer division truncates: with base 82, a value of 1 gives 82 + 18 / 100 = 82.
            this.progress = this.base + ((value * (100 - this.base)) / 100);
        }

        /**
         * Byte counts from the factory pass go nowhere; only the outer onBytes forwards bytes to
         * the listener.
         */
        public void onBytes(int bytes) {
        }

        public void onProgress(int value) {
            update(value);
            if (progressListener != null) {
                progressListener.onProgress(this.progress);
            }
        }
    }

    private final ProgressTracker progressTracker = new ProgressTracker();
    private final List<MediaEncoder.FrameSource> layers;
    private final MediaEncoder.OutputFactory inputProvider;
    private final MediaEncoderSettings settings;
    /**
     * Assigned only inside encode, so it stays null when native encoding is skipped; cancel checks
     * for that.
     */
    private NativeMediaEncoder encoder;

    public EncoderSoftware(MediaEncoder.Builder builder) {
        super(builder);

        this.layers = builder.getFrameSources();
        this.inputProvider = builder.getOutputFactory();
        this.settings = new MediaEncoderSettings(this);
        // Null when the builder has no input file; encode may replace it with a file from the
        // output factory.
        this.settings.inputFilePath = builder.getInputFile() != null ? builder.getInputFile().getAbsolutePath() : null;
        this.settings.outputFilePath = builder.getOutputFile().getAbsolutePath();
        this.settings.musicFilePath = builder.getAudioFile() != null ? builder.getAudioFile().getAbsolutePath() : null;
        // Rounds the ratio to three decimals. Locale.US keeps a dot as the separator so
        // Float.valueOf can parse it: 1.77777 becomes "1.778" and then 1.778f.
        this.settings.aspectRatio = Float.valueOf(String.format(Locale.US, "%.3f", builder.getAspectRatio()));
        this.settings.audioBitrate = builder.getAudioBitRate();
        this.settings.videoBitrate = builder.getVideoBitRate();
        this.settings.videoHeight = builder.getHeight();
        this.settings.videoWidth = builder.getWidth();
        this.settings.mirror = builder.getForceSoftware();
        this.settings.audioVolume = builder.getVolume();
        this.settings.matrix = builder.getMatrix();
        this.settings.musicDelay = builder.getStartOffset();
        this.settings.musicVolume = builder.getSpeed();
        this.settings.frameRadius = builder.getRotation();
        // One flag per frame source, in the same order as layers, so index i here matches
        // layerIndex i in getLayerBitmap.
        this.settings.animatedLayers = new boolean[this.layers.size()];
        for (int i=0; i<settings.animatedLayers.length; i++) {
            settings.animatedLayers[i] = layers.get(i).isAnimated();
        }
    }

    @Override
    public void cancel() {
        // With startTimeMs at zero, the guard in encode skips creating the native encoder if
        // cancel runs before that point.
        startTimeMs = 0;

        if (this.inputProvider != null) {
            this.inputProvider.release();
        }
        if (this.encoder != null) {
            this.encoder.release();
        }
    }

    @Override
    public boolean encode() {
        // A successful base encode ends the job without touching the factory or the native
        // encoder.
        boolean encoded = super.encode();

        if (encoded) {
            finish();
            return true;
        }

        if (this.inputProvider != null) {
            // The factory pass reports progress through the tracker; a null result leaves the
            // builder's input path in place.
            File inputFile = this.inputProvider.createOutputFile(this.progressTracker, 4);
            if (inputFile != null) {
                this.settings.inputFilePath = inputFile.getAbsolutePath();
            }
        }
        // Native encoding needs both an input path and a positive startTimeMs; otherwise encode
        // returns the false result of the base call.
        if (this.settings.inputFilePath != null && this.startTimeMs > 0) {
            this.encoder = NativeMediaEncoder.create(this.settings);
            encoded = this.encoder.encode();
        }

        // finish runs whether or not the native encoder ran.
        finish();
        return encoded;
    }

    @Nullable
    @Override
    public Bitmap getLayerBitmap(int frameIndex, int layerIndex) {
        // An out-of-range layer index yields null instead of throwing.
        return layerIndex >= 0 && layerIndex < this.layers.size() ? this.layers.get(layerIndex).getFrame(frameIndex) : null;
    }

    public void onBytes(int bytes) {
        if (this.progressListener != null) {
            this.progressListener.onBytes(bytes);
        }
    }

    /**
     * Goes through the tracker so the listener sees values mapped across passes, not raw per-pass
     * values.
     */
    public void onProgress(int progress) {
        this.progressTracker.onProgress(progress);
    }
}
