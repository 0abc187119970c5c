/*
 * Taps on the four buttons of the capture screen, passed on by VideoCaptureView.
 */
package com.norvilia.withme.ui.videorecorder.view;

/**
 * The buttons of a VideoCaptureView.
 */
public interface VideoCaptureCallback {

    void onRecordButtonPressed();

    void onConfirm();

    void onCancel();

    void onRetake();
}
