/*
 * Chooses output frame sizes from a fixed list of 16:9 presets and converts frames and bitmaps by
 * delegating to ColorUtils. toBitmap decodes a YUV buffer when the camera delivers YUV, then swaps
 * the red and blue bytes before building an ARGB_8888 bitmap. bitmapToYuv reads a bitmap's ARGB
 * pixels into a 12-bit-per-pixel YUV buffer.
 */
package b.h.p.f;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import b.h.p.MediaUtils;

import com.vk.media.camera.CameraUtils;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

public class FrameUtils {
    public static class SizePresets {
        /**
         * Must stay non-empty and sorted by ascending width, since pickSize takes the first match
         * and falls back to the last entry.
         */
        public static ArrayList<MediaUtils.SizePreset> sizes = new ArrayList<MediaUtils.SizePreset>();

        static {
            sizes.add(new MediaUtils.SizePreset(640, 360));
            sizes.add(new MediaUtils.SizePreset(768, 432));
            sizes.add(new MediaUtils.SizePreset(896, 504));
            sizes.add(new MediaUtils.SizePreset(960, 540));
            sizes.add(new MediaUtils.SizePreset(1280, 720));
        }

        public static MediaUtils.FrameSize pickSize(int minWidth, boolean swapSides) {
            // This is the fallback when no preset is wide enough. For example, minWidth 2000 keeps
            // the 1280x720 entry as constructed, without the setSize call below.
            MediaUtils.FrameSize frameSize = new MediaUtils.FrameSize(sizes.get(sizes.size() - 1));
            for (MediaUtils.SizePreset sizePreset : sizes) {
                int width = sizePreset.getWidth();
                int height = sizePreset.getHeight();
                // The first preset whose width reaches minWidth wins. For example, minWidth 800
                // selects 896x504, passed to setSize as height then width.
                if (width >= minWidth) {
                    frameSize.setSize(height, width);
                    break;
                }
            }
            if (swapSides) {
                frameSize.swap();
            }
            return frameSize;
        }
    }

    public static Bitmap toBitmap(Frame frame) {
        if (!frame.isValid() || frame.getArgb() == null) {
            return null;
        }
        // When frames arrive as YUV, the raw buffer is first decoded into the argb buffer;
        // otherwise the argb buffer is used as it stands.
        if (CameraUtils.hasYuvFrames()) {
            ColorUtils.yuvToArgb(frame.getBuffer(), frame.getWidth(), frame.getHeight(), frame.getArgb());
        }
        // Runs in both cases and swaps red and blue into the byte order that ARGB_8888 expects.
        ColorUtils.convertChannelOrder(frame.getArgb(), frame.getWidth(), frame.getHeight());
        return Bitmap.createBitmap(frame.getArgb().array(), frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public static ByteBuffer bitmapToYuv(Bitmap bitmap, boolean planar) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        IntBuffer pixels = IntBuffer.allocate(width * height);
        // Sizes the buffer at 12 bits per pixel: a 640x360 bitmap gets 345600 bytes, 230400 for
        // luma and 115200 for chroma.
        ByteBuffer yuv = ByteBuffer.allocate(ColorUtils.frameByteSize(ColorUtils.newSize(width, height), ImageFormat.YUV_420_888));
        bitmap.getPixels(pixels.array(), 0, width, 0, 0, width, height);
        ColorUtils.argbToYuv(pixels, width, height, yuv, planar);
        return yuv;
    }
}
