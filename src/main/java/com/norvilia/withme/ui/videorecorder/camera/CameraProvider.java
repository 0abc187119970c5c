/*
 * Thin layer over the android.hardware.Camera API for picking, opening and describing a camera.
 */
package com.norvilia.withme.ui.videorecorder.camera;

import android.hardware.Camera;

/**
 * Gives the device's back camera (the first camera when there is no back one).
 */
public class CameraProvider {

    public int getCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // Reached when no camera faces back, including when the device reports no cameras at all.
        return 0;
    }

    public Camera open(int cameraId) {
        return Camera.open(cameraId);
    }

    public Camera.CameraInfo getCameraInfo(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }
}
