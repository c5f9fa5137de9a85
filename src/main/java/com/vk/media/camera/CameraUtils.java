package com.vk.media.camera;

import b.h.p.MediaUtils;
import b.h.p.f.Frame;

/** Sizes of camera preview frames, which arrive as NV21 (a full luma plane and a half-size chroma plane). */
public final class CameraUtils {
    private CameraUtils() {
    }

    public static int getBufferSize(Frame frame) {
        return frame.getWidth() * frame.getHeight() * 3 / 2;
    }

    public static int getBufferSize(MediaUtils.FrameSize size) {
        return size.getWidth() * size.getHeight() * 3 / 2;
    }

    /** Preview frames are YUV (NV21, the camera's default preview format), not ARGB. */
    public static boolean hasYuvFrames() {
        return true;
    }
}
