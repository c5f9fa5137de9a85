/*
 * Converts pixel data between 8-bit YUV 4:2:0 layouts and packed 32-bit colour ints, and computes
 * frame buffer sizes. yuvToArgb decodes a luma plane followed by interleaved chroma into ints with
 * red in the low byte. convertChannelOrder then swaps the red and blue bytes to match Android's
 * ARGB order. argbToYuv goes the other way using integer BT.601 coefficients. Every conversion
 * works on the backing arrays of heap buffers and returns silently on a null buffer or a
 * zero-sized frame.
 */
package b.h.p.f;

import android.graphics.Color;
import android.graphics.ImageFormat;

import b.h.p.MediaUtils;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class ColorUtils {
    /**
     * Turns a signed byte into a chroma sample centred on zero. For example, byte 0x90 reads as
     * -112, and -112 + 128 = 16, the same as 144 - 128.
     */
    private static int centerSample(int value) {
        return value < 0 ? value + 128 : value - 128;
    }

    public static int frameByteSize(MediaUtils.FrameSize frameSize, int imageFormat) {
        // For YUV_420_888 this is 12 bits, so 640x360 needs 640 * 360 * 12 / 8 = 345600 bytes;
        // ceil rounds any partial byte up.
        int bitsPerPixel = ImageFormat.getBitsPerPixel(imageFormat);
        return (int) Math.ceil(frameSize.getWidth() * frameSize.getHeight() * bitsPerPixel / 8.0d);
    }

    public static MediaUtils.FrameSize newSize(int width, int height) {
        return new MediaUtils.FrameSize(width, height);
    }

    // Converts a YUV frame with an interleaved chroma plane to pixels packed as ABGR.
    public static void yuvToArgb(ByteBuffer byteBuffer, int width, int height, IntBuffer intBuffer) {
        if (byteBuffer != null) {
            if (intBuffer != null) {
                int frameSize = width * height;
                if (frameSize != 0) {
                    // array() needs array-backed buffers. Luma fills the first width*height bytes
                    // and the chroma pairs follow directly after it.
                    byte[] yuv = byteBuffer.array();
                    int[] pixels = intBuffer.array();
                    int u = 0;
                    int v = 0;
                    for (int row = 0; row < height; row++) {
                        int index = row * width;
                        for (int col = 0; col < width; col++, index++) {
                            int luma = yuv[index];
                            if (luma < 0) {
                                luma += 256;
                            }
                            // Chroma is read on even columns and reused for the following odd
                            // column, so each pair covers a 2x2 block of luma.
                            if ((col & 1) != 1) {
                                // row >> 1 is used because one chroma row serves two luma rows,
                                // and each chroma row holds width bytes, V then U. For width 4 and
                                // height 4, frameSize is 16, so row 3, col 2 gives 1 * 4 + 16 + 1
                                // * 2 = 22.
                                int chromaIndex = (row >> 1) * width + frameSize + (col >> 1) * 2;
                                v = centerSample(yuv[chromaIndex]);
                                u = centerSample(yuv[chromaIndex + 1]);
                            }
                            // Scales luma by 1 + 1/8 + 1/32 + 1/128, about 1.164, using shifts
                            // only.
                            int y = (luma >> 3) + luma + (luma >> 5) + (luma >> 7);
                            // Blue adds about 2.016 * U. Green subtracts about 0.8125 * V and
                            // 0.375 * U. Red adds about 1.594 * V. Each result is clamped to
                            // 0..255.
                            int blue = clamp((u << 1) + y + (u >> 6));
                            int green = clamp(y - v + (v >> 3) + (v >> 4) - (u >> 1) + (u >> 3));
                            int red = clamp(y + v + (v >> 1) + (v >> 4) + (v >> 5));
                            // opaque alpha in the top byte
                            pixels[index] = (blue << 16) + 0xFF000000 + (green << 8) + red;
                        }
                    }
                }
            }
        }
    }

    public static void convertChannelOrder(IntBuffer intBuffer, int width, int height) {
        // Swaps bytes 0 and 2 of each int and keeps alpha and green. A pixel from yuvToArgb thus
        // gets red in bits 16-23, e.g. 0xFF0000FF becomes 0xFFFF0000.
        if (intBuffer != null && width * height != 0) {
            int[] array = intBuffer.array();
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int index = (width * row) + col;
                    int pixel = array[index];
                    array[index] = Color.argb((pixel >> 24) & 255, pixel & 255, (pixel >> 8) & 255, (pixel >> 16) & 255);
                }
            }
        }
    }

    private static int clamp(int value) {
        // Keeps the results of the fixed-point formulas within one unsigned byte.
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    // Writes the luma plane followed by either two chroma planes (planar) or one interleaved chroma plane.
    public static void argbToYuv(IntBuffer intBuffer, int width, int height, ByteBuffer byteBuffer, boolean planar) {
        if (intBuffer != null) {
            if (byteBuffer != null) {
                int frameSize = width * height;
                if (frameSize != 0) {
                    // Each chroma plane is a quarter of the frame, so in planar mode V starts a
                    // quarter-frame after U.
                    int quarter = frameSize / 4;
                    int[] pixels = intBuffer.array();
                    byte[] yuv = byteBuffer.array();
                    int uIndex = frameSize;
                    int vIndex = quarter + frameSize;
                    int yIndex = 0;
                    for (int row = 0; row < height; row++) {
                        for (int col = 0; col < width; col++) {
                            int pixelIndex = row * width + col;
                            int pixel = pixels[pixelIndex];
                            int red = (pixel >> 16) & 255;
                            int green = (pixel >> 8) & 255;
                            int blue = pixel & 255;
                            // Integer BT.601 luma with +128 rounding before the shift. Red is
                            // taken from bits 16-23 and alpha is ignored. Pure red 255,0,0 gives
                            // ((16830 + 128) >> 8) + 16 = 82.
                            yuv[yIndex++] = (byte) clamp(((red * 66 + green * 129 + blue * 25 + 128) >> 8) + 16);
                            // Takes one chroma sample per even row and even pixel index. For width
                            // 4 and height 2, frameSize is 8 and two samples are taken. Planar
                            // mode writes U to bytes 8-9 and V to 10-11; interleaved mode writes
                            // U,V pairs to 8-11.
                            if (row % 2 == 0 && pixelIndex % 2 == 0) {
                                byte u = (byte) clamp(((red * -38 - green * 74 + blue * 112 + 128) >> 8) + 128);
                                byte v = (byte) clamp(((red * 112 - green * 94 - blue * 18 + 128) >> 8) + 128);
                                if (planar) {
                                    yuv[uIndex++] = u;
                                    yuv[vIndex++] = v;
                                } else {
                                    // Interleaved output puts U before V for each sample.
                                    yuv[uIndex++] = u;
                                    yuv[uIndex++] = v;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
