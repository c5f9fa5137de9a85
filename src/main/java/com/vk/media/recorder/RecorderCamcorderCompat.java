/*
 * A RecorderBase with no members of its own beyond the camera render.
 */
package com.vk.media.recorder;

public class RecorderCamcorderCompat extends RecorderBase {
}
