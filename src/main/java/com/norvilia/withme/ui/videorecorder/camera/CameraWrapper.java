/*
 * Owns one camera, opened through a CameraProvider, for a recording screen. openCamera picks and
 * opens it and sets its preview rotation, startPreview attaches a surface, unlock and lock pass it
 * to and from a MediaRecorder, and release frees it. startPreview and unlock assume openCamera has
 * succeeded.
 */
package com.norvilia.withme.ui.videorecorder.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.norvilia.withme.ui.videorecorder.recorder.AlreadyUsedException;

import java.io.IOException;

/**
 * Holds the open camera of a recording screen; displayRotation is the Surface.ROTATION_* of the
 * display, used to turn the preview and the recorded video upright.
 */
public class CameraWrapper {

    private final CameraProvider provider;
    private final int displayRotation;
    private int cameraId;
    private Camera camera;

    public CameraWrapper(CameraProvider provider, int displayRotation) {
        this.provider = provider;
        this.displayRotation = displayRotation;
    }

    /**
     * Opens the camera unless it is open already.
     */
    public void openCamera() throws AlreadyUsedException {
        if (camera != null) {
            return;
        }
        try {
            // A RuntimeException from picking or opening is treated like a null result and
            // reported as AlreadyUsedException.
            cameraId = provider.getCameraId();
            camera = provider.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            throw new AlreadyUsedException();
        }
        camera.setDisplayOrientation(getRotationCorrection());
    }

    public Camera getCamera() {
        return camera;
    }

    public void startPreview(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    /**
     * Hands the camera to a MediaRecorder.
     */
    public void unlock() {
        camera.unlock();
    }

    /**
     * Takes the camera back from a MediaRecorder.
     */
    public void lock() {
        if (camera != null) {
            // Failures are swallowed, so taking the camera back never throws.
            try {
                camera.lock();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Degrees the camera image is turned clockwise to be upright on the display.
     */
    public int getRotationCorrection() {
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3, so this is the display angle. Back
        // camera: orientation 90 on ROTATION_90 gives (90 - 90 + 360) % 360 = 0. Front camera:
        // orientation 270 on ROTATION_0 gives (360 - 270) % 360 = 90.
        int degrees = displayRotation * 90;
        Camera.CameraInfo info = provider.getCameraInfo(cameraId);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so that openCamera opens a new camera next time.
            camera = null;
        }
    }
}
