/*
 * Creates recorders. createDefaultRecorder returns a fresh RecorderCamcorderCompat, while
 * createRecorder picks a class from the recording type and the usePBO flag, then attaches the
 * camera render before returning it.
 */
package b.h.p;

import android.content.Context;

import com.vk.media.camera.CameraRender;
import com.vk.media.recorder.RecorderBase;
import com.vk.media.recorder.RecorderCamcorderCompat;
import com.vk.media.recorder.RecorderPingPong;
import com.vk.media.recorder.RecorderSurface18;
import com.vk.media.recorder.RecorderSurfaceCompat21;

public final class MediaFactory {
    private MediaFactory() {
    }

    public static final RecorderBase createDefaultRecorder() {
        return new RecorderCamcorderCompat();
    }

    public static final RecorderBase createRecorder(final Context context, final CameraRender cameraRender, final RecorderBase.RecordingType recordingType, final boolean usePBO) {

        final RecorderBase recorder;
        // The type is checked before usePBO. LOOP always yields RecorderPingPong and LIVE always
        // yields RecorderSurface18 with true, whatever usePBO is. Any other type gives
        // RecorderSurfaceCompat21 when usePBO is false and RecorderSurface18 with false when it is
        // true. context reaches only the RecorderSurface18 branches.
        if (recordingType == RecorderBase.RecordingType.LOOP) {
            recorder = new RecorderPingPong();
        } else if (recordingType == RecorderBase.RecordingType.LIVE) {
            recorder = new RecorderSurface18(context, true);
        } else if (!usePBO) {
            recorder = new RecorderSurfaceCompat21();
        } else {
            recorder = new RecorderSurface18(context, false);
        }
        recorder.setCameraRender(cameraRender);
        return recorder;
    }
}
