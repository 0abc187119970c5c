/*
 * Records a video in full screen and returns it, with a saved thumbnail, to the calling activity.
 * start launches it for a result with a default 480p low-quality configuration passed as a
 * parcelable extra, which loadConfiguration reads back. onCreate must run initState before
 * setupCapture, since the VideoRecorder is built from the configuration and the VideoFile. Button
 * presses from the capture view toggle recording, confirm, cancel or retake. When recording stops,
 * a thumbnail is made and the recorder is released, and confirm returns an ImageInfo holding the
 * thumbnail and video paths.
 */
package com.norvilia.withme.module.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.model.ImageInfo;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.ui.videorecorder.camera.CameraProvider;
import com.norvilia.withme.ui.videorecorder.camera.CameraWrapper;
import com.norvilia.withme.ui.videorecorder.configuration.CaptureConfiguration;
import com.norvilia.withme.ui.videorecorder.configuration.PredefinedCaptureConfigurations;
import com.norvilia.withme.ui.videorecorder.recorder.AlreadyUsedException;
import com.norvilia.withme.ui.videorecorder.recorder.RecorderCallback;
import com.norvilia.withme.ui.videorecorder.recorder.VideoFile;
import com.norvilia.withme.ui.videorecorder.recorder.VideoRecorder;
import com.norvilia.withme.ui.videorecorder.view.VideoCaptureCallback;
import com.norvilia.withme.ui.videorecorder.view.VideoCaptureView;

public class VideoCaptureActivity extends Activity
        implements RecorderCallback, VideoCaptureCallback {

    private CaptureConfiguration captureConfiguration;
    private VideoRecorder recorder;

    private boolean recordingFinished = false;
    private VideoCaptureView captureView;

    /**
     * The configuration goes in under the same extra key that loadConfiguration reads.
     */
    public static void start(Activity activity, int requestCode) {
        CaptureConfiguration configuration = defaultConfiguration();
        Intent intent = new Intent(activity, VideoCaptureActivity.class);
        intent.putExtra("com.norvilia.withme.extracaptureconfiguration", configuration);
        activity.startActivityForResult(intent, requestCode);
    }

    private static CaptureConfiguration defaultConfiguration() {
        PredefinedCaptureConfigurations.CaptureResolution resolution = PredefinedCaptureConfigurations.CaptureResolution.RES_480P;
        PredefinedCaptureConfigurations.CaptureQuality quality = PredefinedCaptureConfigurations.CaptureQuality.LOW;
        return new CaptureConfiguration(resolution, quality, 180, 20, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enable fullscreen view
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_videocapture);
        // Order matters: setupCapture passes the configuration and videoFile created here to the
        // recorder.
        initState();
        setupCapture();
    }

    /**
     * Loads the configuration from the intent and creates the output file
     */
    private void initState() {
        captureConfiguration = loadConfiguration();
        recordingFinished = false;

        videoFile = new VideoFile();
    }

    /**
     * Initializes the video-capture-view and binds all callbacks
     */
    private void setupCapture() {
        captureView = (VideoCaptureView) findViewById(R.id.videocapture_videocaptureview_vcv);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // The recorder receives the output file, a camera wrapper with the current display
        // rotation, and the preview surface from the capture view.
        recorder = new VideoRecorder(this, captureConfiguration, videoFile, new
                CameraWrapper(new CameraProvider(),
                display.getRotation()), captureView.getPreviewSurfaceHolder());

        captureView.setRecordingButtonInterface(this);
        captureView.applyViewSetting(true);
        captureView.initControls();
        captureView.applyViewSetting(captureConfiguration.getViewSetting());
    }

    @Override
    protected void onPause() {
        // The callback is cleared before release so this activity gets no further recorder events
        // once paused.
        if (recorder != null) {
            recorder.setCallback(null);
        }
        stopRecording();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back always cancels, returning RESULT_CANCELED instead of the default back behaviour.
        cancelCapture();
    }

    @Override
    public void onRecordButtonPressed() {
        try {
            // Toggling after the recorder's resources are released throws AlreadyUsedException,
            // which is only logged, so the button then does nothing.
            recorder.toggleRecording();
        } catch (AlreadyUsedException alreadyReleased) {
            Logger.d("exception",
                    "Cannot toggle recording after cleaning up all resources");
        }
    }

    @Override
    public void onConfirm() {
        returnVideoResult();
    }

    @Override
    public void onCancel() {
        cancelCapture();
    }

    @Override
    public void onRetake() {
        captureView.resetForRetake();

    }

    @Override
    public void onRecordingStopped(String message) {
        if (message != null)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // The thumbnail is created from the recorded file before the recorder is released.
        captureView.showRecordedThumbnail(createPreviewThumbnail());
        stopRecording();
    }

    @Override
    public void onRecordingCompleted() {
        recordingFinished = true;
    }

    @Override
    public void onRecordingFailed(String reason) {
        showError(reason);
    }

    private void returnVideoResult() {
        Intent intent = new Intent();
        ImageInfo info = new ImageInfo();
        info.mediaType = 2;
        // The thumbnail path goes in path and the video path in videoAddr; the caller reads the
        // ImageInfo from the "data" extra.
        info.path = videoFile.getThumbnailPath();
        info.videoAddr = videoFile.getVideoPath();
        intent.putExtra("data", (Parcelable) info);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancelCapture() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showError(String reason) {
        Toast.makeText(getApplicationContext(),"Can't capture video: " + reason, Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.putExtra("com.norvilia.withme.extraerrormessage",
                reason);
        // A failure returns a result code that is neither RESULT_OK nor RESULT_CANCELED, with the
        // reason in the error message extra.
        setResult(753245, intent);
        finish();
    }

    private void stopRecording() {
        // A null check covers a pause or stop before setupCapture has created the recorder.
        if (recorder != null) {
            recorder.release();
        }
    }

    protected CaptureConfiguration loadConfiguration() {
        CaptureConfiguration intentCaptureConfiguration = getIntent().getParcelableExtra(
                "com.norvilia.withme.extracaptureconfiguration");

        // A missing extra falls back to a default-constructed configuration, with a log entry.
        if (intentCaptureConfiguration == null) {
            intentCaptureConfiguration = new CaptureConfiguration();
            Logger.d("exception",
                    "No captureconfiguration passed - using default configuration");
        }
        return intentCaptureConfiguration;
    }

    /**
     * Created in initState and used for the recorder's output, the thumbnail and the returned
     * paths.
     */
    VideoFile videoFile = null;

    public Bitmap createPreviewThumbnail() {
        Bitmap thumbnail = null;
        try {
            FileCache fileCache = FileCache.getInstance(this);
            // The thumbnail comes from the recorded video and is saved to the file's thumbnail
            // path, so the path returned on confirm points to a real image; on a null frame or an
            // exception, null is returned.
            thumbnail = ThumbnailUtils.createVideoThumbnail(videoFile.getVideoPath(), MediaStore.Images.Thumbnails.MINI_KIND);

            if (thumbnail != null) {
                fileCache.saveBitmapToFile(videoFile.getThumbnailPath(), thumbnail, 2048, true);
                return thumbnail;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("exception", "Failed to generate video preview");
        }
        return null;
    }
}
