/* Stand-in for the native media engine's settings (see NativeMediaEncoder). */
package com.vk.medianative;

public class MediaEncoderSettings {
    public final MediaNative.EncoderHandler.Callback callback;
    public String inputFilePath;
    public String outputFilePath;
    public String musicFilePath;
    public float aspectRatio;
    public int audioBitrate;
    public int videoBitrate;
    public int videoHeight;
    public int videoWidth;
    public boolean mirror;
    public float audioVolume;
    public float[] matrix;
    public int musicDelay;
    public float musicVolume;
    public int frameRadius;
    public boolean[] animatedLayers;

    public MediaEncoderSettings(MediaNative.EncoderHandler.Callback callback) {
        this.callback = callback;
    }
}
