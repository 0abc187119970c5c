/*
 * Reports from a VideoRecorder to its screen. A good stop calls onRecordingStopped and then
 * onRecordingCompleted; a failed start or an empty recording calls onRecordingFailed instead.
 */
package com.norvilia.withme.ui.videorecorder.recorder;

/**
 * What a VideoRecorder reports to its screen.
 */
public interface RecorderCallback {

    /**
     * The recording stopped; message tells why when the recorder stopped it itself (a limit was
     * reached), else null.
     */
    void onRecordingStopped(String message);

    /**
     * The stopped recording was written to the video file.
     */
    void onRecordingCompleted();

    void onRecordingFailed(String reason);
}
