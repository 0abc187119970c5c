/*
 * Builds the capture screen in code: a full-size preview surface, a thumbnail layer above it, a
 * timer at the top and a bar of four buttons at the bottom. The view keeps its own recording flag
 * and timer, apart from the recorder. The first record tap starts the timer and turns that button
 * into stop. The screen goes back to idle only when showRecordedThumbnail or resetForRetake is
 * called. Taps reach the VideoCaptureCallback only after initControls has set the listeners and a
 * callback has been set.
 */
package com.norvilia.withme.ui.videorecorder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * The recording screen: camera preview, the recording time, and the buttons record/stop, cancel,
 * and after a recording retake and confirm (over the recording's thumbnail).
 */
public class VideoCaptureView extends FrameLayout implements View.OnClickListener {

    private final SurfaceView previewView;
    private final ImageView thumbnailView;
    private final TextView timerView;
    private final TextView recordButton;
    private final TextView cancelButton;
    private final TextView retakeButton;
    private final TextView confirmButton;

    private VideoCaptureCallback callback;
    private boolean showTimer = true;
    private boolean recording;
    private long recordStart;

    /**
     * Shows the elapsed time once a second; for example, 75 seconds shows 01:15. It posts itself
     * again, so it runs until removeCallbacks stops it.
     */
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // The time is worked out from recordStart on every tick, so a late tick does not add
            // drift.
            long secs = (System.currentTimeMillis() - recordStart) / 1000;
            timerView.setText(String.format(Locale.US, "%02d:%02d", secs / 60, secs % 60));
            postDelayed(this, 1000);
        }
    };

    public VideoCaptureView(Context context) {
        this(context, null);
    }

    public VideoCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        previewView = new SurfaceView(context);
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbnailView = new ImageView(context);
        thumbnailView.setBackgroundColor(Color.BLACK);
        // Added after the preview, so it draws above it; while it is visible it covers the
        // preview.
        addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        timerView = newText(context, "00:00");
        addView(timerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        // Half-transparent black, so the preview shows through behind the buttons.
        bar.setBackgroundColor(Color.argb(128, 0, 0, 0));
        cancelButton = newText(context, "取消");
        retakeButton = newText(context, "重拍");
        recordButton = newText(context, "录制");
        confirmButton = newText(context, "确定");
        for (TextView button : new TextView[]{cancelButton, retakeButton, recordButton, confirmButton}) {
            // A width of 0 with weight 1 splits the bar equally among the buttons that are
            // visible, because gone buttons take no share.
            bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static TextView newText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16f);
        view.setGravity(Gravity.CENTER);
        // 16 dp of padding, converted to pixels.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    public SurfaceHolder getPreviewSurfaceHolder() {
        return previewView.getHolder();
    }

    public void setRecordingButtonInterface(VideoCaptureCallback callback) {
        this.callback = callback;
    }

    /**
     * Whether the recording time is shown.
     */
    public void applyViewSetting(boolean showTimer) {
        this.showTimer = showTimer;
        // Only visibility changes here. The check on showTimer happens at a record tap, so a tick
        // already posted keeps running while hidden.
        timerView.setVisibility(showTimer ? VISIBLE : GONE);
    }

    public void initControls() {
        recordButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Starts in the idle state, with the thumbnail hidden and only the record and cancel
        // buttons shown.
        resetForRetake();
    }

    /**
     * Back to the preview, ready to record again.
     */
    public void resetForRetake() {
        recording = false;
        // Stops the ticking; otherwise the posted runnable would go on changing the text.
        removeCallbacks(timerTick);
        timerView.setText("00:00");
        thumbnailView.setImageBitmap(null);
        thumbnailView.setVisibility(GONE);
        // Puts back the label that a record tap changed to stop.
        recordButton.setText("录制");
        recordButton.setVisibility(VISIBLE);
        retakeButton.setVisibility(GONE);
        confirmButton.setVisibility(GONE);
    }

    /**
     * The recording has ended: its thumbnail (may be null) is shown with retake and confirm.
     */
    public void showRecordedThumbnail(Bitmap thumbnail) {
        // Ends the view's recording state, so the next record tap counts as a start again.
        recording = false;
        removeCallbacks(timerTick);
        thumbnailView.setImageBitmap(thumbnail);
        thumbnailView.setVisibility(VISIBLE);
        recordButton.setVisibility(GONE);
        retakeButton.setVisibility(VISIBLE);
        confirmButton.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // With no callback a tap does nothing, not even the timer or the label change.
        if (callback == null) {
            return;
        }
        if (v == recordButton) {
            // Only a tap while idle starts the timer. A tap while recording is passed on without
            // changing the view, which stays in the recording state until showRecordedThumbnail or
            // resetForRetake.
            if (!recording) {
                recording = true;
                recordStart = System.currentTimeMillis();
                recordButton.setText("停止");
                if (showTimer) {
                    // Posted rather than run here, so the first update comes on a later pass of
                    // the UI thread.
                    post(timerTick);
                }
            }
            callback.onRecordButtonPressed();
        } else if (v == cancelButton) {
            callback.onCancel();
        } else if (v == retakeButton) {
            callback.onRetake();
        } else if (v == confirmButton) {
            callback.onConfirm();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending tick so that it stops posting itself again once the view has left
        // the window.
        removeCallbacks(timerTick);
        super.onDetachedFromWindow();
    }
}
