/*
 * Stand-in for the camera's GL render (a device-side renderer that can't run here). The recorders
 * only keep a reference to it, so it is a plain type.
 */
package com.vk.media.camera;

public class CameraRender {
}
