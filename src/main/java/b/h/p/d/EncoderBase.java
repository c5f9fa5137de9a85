/*
 * Copies the input file to the output unchanged when it needs no re-encoding. isSupported records
 * the start time and copies only when needsEncoding is false, then reports 100 percent and the
 * output size and returns true. Encoder18Api calls it first and transcodes when it returns false.
 */
package b.h.p.d;

import b.h.p.MediaEncoder;
import b.h.p.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class EncoderBase implements MediaEncoder {

    protected final Builder options;
    protected final EncoderListener progressListener;
    protected long startTimeMs;

    EncoderBase(final Builder builder) {
        this.progressListener = builder.getProgressListener();
        this.options = builder;
    }

    private boolean copyFile(File inputFile, File outputFile) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            // A missing output file is created first. transferFrom then copies the whole input
            // from position 0, and any exception, including one raised while closing, gives false.
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            inChannel = new FileInputStream(inputFile).getChannel();
            outChannel = new FileOutputStream(outputFile).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks run in order, and the first match forces encoding: software required, no input, an
     * unreadable or zero bit rate, neither format nor codec compatible, or more than 1280*720 =
     * 921600 pixels, so a 1920x1080 input (2073600 pixels) is re-encoded.
     */
    private boolean needsEncoding() {
        if (options.requiresSoftware())
            return true;

        if (options.getInputFile() == null)
            return true;

        final MediaUtils.MediaInfo info = MediaUtils.getMediaInfo(options.getInputFile().getAbsolutePath(), true);
        if (info == null || info.getBitrate() <= 0)
            return true;

        if (!MediaUtils.hasCompatibleFormat(info) && !MediaUtils.hasCompatibleCodec(info))
            return true;

        if (info.getWidth() * info.getHeight() > 1280 * 720)
            return true;

        // Percent distance of the input bit rate from the target, getVideoBitRate():
        // against 2000000, an input of 2500000 gives 25 and an input of 3000000 gives 50.
        int ratio = (Math.abs(info.getBitrate() - options.getVideoBitRate()) * 100) / options.getVideoBitRate();
        // Copy when the input is below the target or within 50 percent of it: against 2000000,
        // inputs of 1500000 and 2500000 are copied, while 3000000 (ratio 50) is re-encoded.
        if (info.getBitrate() < options.getVideoBitRate() || ratio < 50)
            return false;

        return true;
    }

    private void notifyFinished() {
        if (progressListener != null) {
            progressListener.onProgress(100);
            progressListener.onBytes((int) options.getOutputFile().length());
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean encode() {
        return isSupported();
    }

    protected void finish() {
        logEncodingTime();
    }

    @Override
    public boolean isSupported() {
        startTimeMs = System.currentTimeMillis();
        if (options.getInputFile() == null)
            return false;

        if (!needsEncoding() && copyFile(options.getInputFile(), options.getOutputFile())) {
            notifyFinished();
            return true;
        }
        return false;
    }

    protected void logEncodingTime() {
        // Measures only after isSupported has set startTimeMs. The score is encoding time over
        // media duration, so 5000 ms spent on a 10000 ms clip scores 0.5.
        if (startTimeMs > 0) {
            if (options.getInputFile() == null) return;

            long timeMs = System.currentTimeMillis() - startTimeMs;
            long durationMs = MediaUtils.getDurationMs(options.getInputFile().getAbsolutePath());
            String msg = "Encoding measured time: " + timeMs + "(ms) duration: " + durationMs + " score: " + (timeMs / (float) durationMs);
        }
    }
}
