/*
 * Runs one recording session on a camera and a preview surface. The constructor registers for
 * surface events, so surfaceCreated opens the camera and starts the preview, and surfaceDestroyed
 * frees everything. toggleRecording switches on the recording flag. startRecording unlocks the
 * camera, then builds and starts a MediaRecorder. stopRecording runs after a toggle, or from
 * onInfo when a limit fires; it stops the recorder, locks the camera again and reports through the
 * callback. mediaRecorder is non-null only from a successful start until releaseRecorder, which is
 * the same span that recording tracks.
 */
package com.norvilia.withme.ui.videorecorder.recorder;

import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.norvilia.withme.ui.videorecorder.camera.CameraWrapper;
import com.norvilia.withme.ui.videorecorder.configuration.CaptureConfiguration;

/**
 * Records the camera into a VideoFile. The preview runs while the preview surface exists;
 * toggleRecording starts or stops a recording, and the recorder stops one itself when the
 * configured duration or size is reached.
 */
public class VideoRecorder implements SurfaceHolder.Callback, MediaRecorder.OnInfoListener {

    private RecorderCallback callback;
    private final CaptureConfiguration configuration;
    private final VideoFile videoFile;
    private final CameraWrapper cameraWrapper;
    private final SurfaceHolder previewHolder;

    private MediaRecorder mediaRecorder;
    private boolean recording;

    public VideoRecorder(RecorderCallback callback, CaptureConfiguration configuration, VideoFile videoFile,
                         CameraWrapper cameraWrapper, SurfaceHolder previewHolder) {
        this.callback = callback;
        this.configuration = configuration;
        this.videoFile = videoFile;
        this.cameraWrapper = cameraWrapper;
        this.previewHolder = previewHolder;
        // From here on the surface lifecycle, not the caller, opens the camera for the preview and
        // frees it.
        previewHolder.addCallback(this);
    }

    public void setCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    public void toggleRecording() throws AlreadyUsedException {
        if (recording) {
            stopRecording(null);
        } else {
            startRecording();
        }
    }

    private void startRecording() throws AlreadyUsedException {
        // This call is outside the try, so a failure to open the camera leaves as the declared
        // exception and is not reported through onRecordingFailed.
        cameraWrapper.openCamera();
        try {
            cameraWrapper.startPreview(previewHolder);
            // The camera must be unlocked before setCamera so that MediaRecorder can use it;
            // releaseRecorder locks it again.
            cameraWrapper.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(cameraWrapper.getCamera());
            // The setters run in the order MediaRecorder requires: sources, then output format,
            // then size, bit rate, encoders and output file, and prepare comes before start. In
            // another order a call throws.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoSize(configuration.getVideoWidth(), configuration.getVideoHeight());
            mediaRecorder.setVideoEncodingBitRate(configuration.getBitrate());
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(videoFile.getVideoPath());
            // A limit of zero or less sets no cap. When a cap is reached, onInfo gets the matching
            // code and stops the recording.
            if (configuration.getMaxDurationMs() > 0) {
                mediaRecorder.setMaxDuration(configuration.getMaxDurationMs());
            }
            if (configuration.getMaxFileSizeBytes() > 0) {
                mediaRecorder.setMaxFileSize(configuration.getMaxFileSizeBytes());
            }
            mediaRecorder.setOrientationHint(cameraWrapper.getRotationCorrection());
            mediaRecorder.setPreviewDisplay(previewHolder.getSurface());
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
        } catch (Exception e) {
            // Any failure in setup, prepare or start frees the half-built recorder and locks the
            // camera again. recording stays false, so the next toggle tries a fresh start.
            releaseRecorder();
            if (callback != null) {
                callback.onRecordingFailed("Unable to start recording: " + e.getMessage());
            }
        }
    }

    /**
     * message goes on to onRecordingStopped: it is null for a stop from toggleRecording and holds
     * a reason when onInfo stopped the recording at a limit.
     */
    private void stopRecording(String message) {
        boolean saved = true;
        try {
            // When this throws, no usable file was written, so the callback hears of a failure
            // instead of completion.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before anything was recorded.
            saved = false;
        }
        // The recorder is freed before any callback runs, so a callback that toggles again starts
        // from a clean state.
        releaseRecorder();
        if (callback == null) {
            return;
        }
        if (saved) {
            callback.onRecordingStopped(message);
            callback.onRecordingCompleted();
        } else {
            callback.onRecordingFailed("Nothing was recorded");
        }
    }

    private void releaseRecorder() {
        // Cleared first, so recording is false even when there is no recorder to free.
        recording = false;
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            // Gives the camera back for preview use after the recorder held it.
            cameraWrapper.lock();
        }
    }

    /**
     * Stops any recording without reporting it and frees the camera; a later toggleRecording
     * opens it again.
     */
    public void release() {
        // stop is called only while recording, because on an idle recorder it throws. Its failure
        // is ignored because this path reports nothing.
        if (recording) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException ignored) {
            }
        }
        releaseRecorder();
        // Afterwards the camera is closed; the next surfaceCreated or toggleRecording opens it
        // again.
        cameraWrapper.release();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Only the two limit codes stop the recording, and each passes its own reason text to
        // onRecordingStopped; other info codes are ignored.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording("Capture stopped - Max duration reached");
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stopRecording("Capture stopped - Max file size reached");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            cameraWrapper.openCamera();
            cameraWrapper.startPreview(holder);
        } catch (Exception e) {
            // The failure is reported rather than thrown, because this surface callback can't
            // throw a checked exception.
            if (callback != null) {
                callback.onRecordingFailed("Unable to open camera");
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With no surface the preview can't run, so any recording ends without callbacks and the
        // camera is freed.
        release();
    }
}
