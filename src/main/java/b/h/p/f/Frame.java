package b.h.p.f;

import com.vk.media.camera.CameraUtils;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/** One camera frame: its YUV bytes and a pixel buffer of the same size for ARGB conversion. */
public class Frame {
    private int width;
    private int height;
    private ByteBuffer yuv;
    private IntBuffer argb;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        yuv = ByteBuffer.allocate(CameraUtils.getBufferSize(this));
        argb = IntBuffer.allocate(width * height);
    }

    /** Gives the other frame this frame's size and bytes. */
    public void copyTo(Frame other) {
        if (other.width != width || other.height != height || other.yuv == null) {
            other.setSize(width, height);
        }
        if (yuv != null) {
            other.yuv.clear();
            other.yuv.put(yuv.array(), 0, Math.min(yuv.capacity(), other.yuv.capacity()));
            other.yuv.rewind();
        }
    }

    public ByteBuffer getBuffer() {
        return yuv;
    }

    public IntBuffer getArgb() {
        return argb;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isValid() {
        return yuv != null && width > 0 && height > 0;
    }

    public void release() {
        yuv = null;
        argb = null;
    }
}
