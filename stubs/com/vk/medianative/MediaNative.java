/* Stand-in for the native media engine's JNI entry (see NativeMediaEncoder). */
package com.vk.medianative;

import android.graphics.Bitmap;

public final class MediaNative {
    private MediaNative() {
    }

    public static final class EncoderHandler {
        private EncoderHandler() {
        }

        /** What the engine asks of its caller while it encodes. */
        public interface Callback {
            Bitmap getLayerBitmap(int frameIndex, int layerIndex);

            void onBytes(int bytes);

            void onProgress(int progress);
        }
    }
}
