/*
 * A RecorderBase with no members of its own beyond the camera render.
 */
package com.vk.media.recorder;

public class RecorderSurfaceCompat21 extends RecorderBase {
}
