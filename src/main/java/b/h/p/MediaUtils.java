/*
 * Reads a media file's width, height, bit rate, duration and container MIME type with
 * MediaMetadataRetriever and, when asked, the first video track's MIME type with MediaExtractor,
 * and packs them into MediaInfo. hasCompatibleFormat and hasCompatibleCodec then test that
 * MediaInfo for MP4 and AVC. A failed read gives null rather than an exception, and a missing or
 * non-numeric field reads as 0. FrameSize is a mutable width-by-height pair.
 */
package b.h.p;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

/** Media facts read from files and the frame sizes the encoders and camera share. */
public final class MediaUtils {
    /** Default video bit rate; the encoder builder carries it in its videoBitRate property. */
    public static final int defaultBitrate = 2000000;

    private MediaUtils() {
    }

    public static int getDefaultBitrate() {
        return defaultBitrate;
    }

    public static class FrameSize {
        private int width;
        private int height;

        public FrameSize() {
        }

        public FrameSize(int width, int height) {
            setSize(width, height);
        }

        public FrameSize(FrameSize size) {
            set(size);
        }

        public void set(FrameSize size) {
            setSize(size.width, size.height);
        }

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Exchanges the sides: 1920x1080 becomes 1080x1920.
         */
        public void swap() {
            setSize(height, width);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * A zero or negative side counts as empty, so a FrameSize made with the no-argument
         * constructor (0x0) is empty.
         */
        public boolean isEmpty() {
            return width <= 0 || height <= 0;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    public static class SizePreset extends FrameSize {
        public SizePreset(int width, int height) {
            super(width, height);
        }
    }

    public static class MediaInfo {
        private final int width;
        private final int height;
        private final int bitrate;
        private final long durationMs;
        private final String mimeType;
        private final String codec;

        /**
         * Only getMediaInfo creates it; mimeType and codec have no getters and are read directly
         * by the compatibility checks below.
         */
        MediaInfo(int width, int height, int bitrate, long durationMs, String mimeType, String codec) {
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
            this.durationMs = durationMs;
            this.mimeType = mimeType;
            this.codec = codec;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getBitrate() {
            return bitrate;
        }

        public long getDurationMs() {
            return durationMs;
        }
    }

    /** Reads size, bit rate, duration and container type; with readCodec also the video track's codec. */
    public static MediaInfo getMediaInfo(String path, boolean readCodec) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // With readCodec false the codec stays null, and hasCompatibleCodec then returns false
            // for this MediaInfo.
            String codec = readCodec ? readVideoCodec(path) : null;
            return new MediaInfo(toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
                    toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)),
                    toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE), codec);
        } catch (Exception e) {
            // Any exception, such as setDataSource on a missing file, ends the read with null;
            // getDurationMs turns that into 0.
            return null;
        } finally {
            // Release has its own try, so an exception while releasing cannot replace the returned
            // value.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static String readVideoCodec(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            // The first track whose MIME type starts with video/ wins: audio at track 0 and
            // video/avc at track 1 give video/avc.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    return mime;
                }
            }
        } catch (Exception ignored) {
        } finally {
            extractor.release();
        }
        return null;
    }

    public static boolean hasCompatibleFormat(MediaInfo info) {
        // Equals is called on the literal, so a null mimeType gives false.
        return "video/mp4".equals(info.mimeType);
    }

    public static boolean hasCompatibleCodec(MediaInfo info) {
        // True only when getMediaInfo ran with readCodec and found a video/avc track.
        return MediaFormat.MIMETYPE_VIDEO_AVC.equals(info.codec);
    }

    public static long getDurationMs(String path) {
        MediaInfo info = getMediaInfo(path, false);
        return info != null ? info.getDurationMs() : 0;
    }

    private static int toInt(String value) {
        try {
            // An absent key (null) and a non-numeric value both give 0: "abc" fails parseInt and
            // returns 0.
            return value != null ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
