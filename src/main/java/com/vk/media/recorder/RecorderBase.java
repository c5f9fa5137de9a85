package com.vk.media.recorder;

import com.vk.media.camera.CameraRender;

/** A camera recorder: the kind of recording it makes and the camera render that feeds it. */
public abstract class RecorderBase {
    public enum RecordingType {
        VIDEO, LOOP, LIVE
    }

    protected CameraRender cameraRender;

    public void setCameraRender(CameraRender cameraRender) {
        this.cameraRender = cameraRender;
    }
}
