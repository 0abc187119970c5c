/*
 * Shows the state of a press-and-hold voice recording of up to 60 seconds. It is driven by touches
 * passed to handleTouch and by a Handler tick every 200 ms. The status is one of click
 * (recording), move (finger above the view while borderLimit is on), cancel, succeed or failed.
 * setStatus updates the layout for each status and may chain into another. While recording, each
 * tick takes 200 ms off remainingMillis. Once a final status is reached, the handler clears its
 * queue and sends RECORD_TIMEOUT, which reaches the StatusChangeListener as onRecordTimeout.
 */
package com.norvilia.withme.module.audio;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.ui.view.CircularProgressBar;
import com.norvilia.withme.utils.ScreenUtils;

public class RecordStatusView extends LinearLayout{

    private ImageView icon;
    private TextView tipText;
    private TextView timeText;
    private CircularProgressBar progressBar;

    private TextView countdownText;
    private View countdownLayout;
    private View recordLayout;

    public RecordStatusView(Context context) {
        this(context, null);
    }

    public RecordStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_record_view, this, true);
        icon = (ImageView) view.findViewById(R.id.record_icon);
        tipText = (TextView) view.findViewById(R.id.record_tip);
        timeText = (TextView) view.findViewById(R.id.record_time);
        progressBar = (CircularProgressBar) view.findViewById(R.id.record_progress);

        countdownText = (TextView) view.findViewById(R.id.record_countdown_text);
        countdownLayout = view.findViewById(R.id.countdown_layout);
        recordLayout = view.findViewById(R.id.record_layout);

        progressBar.setBackgroundColor(Color.TRANSPARENT);
        progressBar.setPrimaryColor(Color.WHITE);
        progressBar.setCircleWidth(ScreenUtils.dpToPx(1f));
        // With max 10, the progress is set to the seconds left while the countdown shows, so the
        // ring drains from 9 toward 0.
        progressBar.setMax(10);
        progressBar.setProgress(10);

        // The tick loop starts as soon as the view is built, not only on ACTION_DOWN.
        resetRecord();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler() {

        int delayMillis = 200;

        @Override
        public void handleMessage(Message msg) {

            // The listener hears the current status on every message, RECORD_TIMEOUT included.
            // This is in addition to the call made inside setStatus.
            if (listener != null) {
                listener.onStatusChanged(status);
            }

            switch (msg.what) {
                case UPDATE_STATUS:

                    switch (status) {
                        case STATUS_NORMAL:
                            // Normal status keeps the loop alive without counting down.
                            sendEmptyMessageDelayed(UPDATE_STATUS, delayMillis);
                            break;
                        case STATUS_CLICK:
                            // Each tick removes 200 ms, so the 60000 ms budget lasts 300 ticks.
                            // Calling setStatus again refreshes the time shown and checks for the
                            // end.
                            remainingMillis -= delayMillis;
                            setStatus(STATUS_CLICK);
                            sendEmptyMessageDelayed(UPDATE_STATUS, delayMillis);
                            break;

                        case STATUS_MOVE:
                            remainingMillis -= delayMillis;
                            setStatus(STATUS_MOVE);
                            sendEmptyMessageDelayed(UPDATE_STATUS, delayMillis);
                            break;
                        case STATUS_CANCEL:
                            setStatus(STATUS_CANCEL);
                            // Clearing the queue stops the tick loop before the single
                            // RECORD_TIMEOUT 100 ms later.
                            removeCallbacksAndMessages(null);
                            sendEmptyMessageDelayed(RECORD_TIMEOUT, 100);
                            break;
                        case STATUS_SUCCEED:
                            setStatus(STATUS_SUCCEED);
                            removeCallbacksAndMessages(null);
                            sendEmptyMessageDelayed(RECORD_TIMEOUT, 100);
                            break;
                        case STATUS_FAILED:
                            // keep the failure tip visible a little longer
                            setStatus(STATUS_CANCEL);
                            removeCallbacksAndMessages(null);
                            sendEmptyMessageDelayed(RECORD_TIMEOUT, 800);
                            break;

                    }

                    break;

                case RECORD_TIMEOUT:
                    if (listener != null) {
                        listener.onRecordTimeout(status);
                    }
                    break;
            }
        }
    };

    private static final int UPDATE_STATUS = 1;
    private static final int RECORD_TIMEOUT = 6;
    private static final int STATUS_NORMAL = -1;
    private static final int STATUS_CLICK = 0;
    private static final int STATUS_MOVE = 1;
    private static final int STATUS_SUCCEED = 3;
    private static final int STATUS_FAILED = 4;
    private static final int STATUS_CANCEL = 2;

    private int status = STATUS_NORMAL;

    private boolean borderLimit = false;
    private int remainingMillis = 60 * 1000;

    private void resetRecord() {
        remainingMillis = 60 * 1000;
        setStatus(STATUS_CLICK);
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(UPDATE_STATUS, 200);
    }

    public void setBorderLimit(boolean borderLimit) {
        this.borderLimit = borderLimit;
    }

    public int getStatus() {
        return status;
    }


    public void handleTouch(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case -1:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Lifting while in click ends as succeed; lifting while in move cancels.
                if (status == STATUS_CLICK) {
                    setStatus(STATUS_SUCCEED);
                } else {
                    setStatus(STATUS_CANCEL);
                }

                break;
            case MotionEvent.ACTION_DOWN: {

                // A new press restarts the 60-second budget and the tick loop.
                resetRecord();

                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // A negative y means the finger is above the view's top edge. Status is set only
                // on crossing, not on every move event.
                if (borderLimit && ev.getY() < 0) {

                    if (status != STATUS_MOVE) {
                        setStatus(STATUS_MOVE);
                    }

                } else {
                    if (status != STATUS_CLICK) {
                        setStatus(STATUS_CLICK);
                    }
                }

                break;
            }
        }

    }

    public void setStatus(int status) {
        this.status = status;


        switch (status) {

            case STATUS_CLICK:
            case STATUS_MOVE:



                // Integer division truncates toward zero, so getLeftTime stays 0 until
                // remainingMillis reaches -1000. The check below ends the recording before that.
                if (getLeftTime() < 0) {
                    setStatus(STATUS_SUCCEED);
                } else if(getLeftTime() <= 9){
                    countdownLayout.setVisibility(View.VISIBLE);
                    recordLayout.setVisibility(View.GONE);
                    progressBar.setProgress(getLeftTime());
                    countdownText.setText(String.valueOf(getLeftTime()));

                    if (status == STATUS_CLICK && borderLimit) {
                        tipText.setText(R.string.zone_record_tip1);
                    } else {
                        tipText.setText(R.string.zone_record_tip2);
                    }

                    // Ticks step down from 60000 by 200, so this fires at 200 ms left, after about
                    // 59.8 seconds.
                    if (remainingMillis < 300) {
                        setStatus(STATUS_SUCCEED);
                    }
                }else {
                    countdownLayout.setVisibility(View.GONE);
                    recordLayout.setVisibility(View.VISIBLE);
                    timeText.setText(getTimeStr());
                    icon.setImageResource(R.drawable.ic_record_ing);

                    if (status == STATUS_CLICK && borderLimit) {
                        tipText.setText(R.string.zone_record_tip1);
                    } else {
                        tipText.setText(R.string.zone_record_tip2);
                    }
                }

                break;

            case STATUS_SUCCEED:

                // recordings shorter than two seconds fail
                if((60 - getLeftTime()) < 2) {
                    countdownLayout.setVisibility(View.GONE);
                    recordLayout.setVisibility(View.VISIBLE);
                    timeText.setText("");
                    icon.setImageResource(R.drawable.ic_record_fail);
                    tipText.setText(R.string.zone_record_tip3);

                    // The nested call notifies the listener with failed before this call finishes.
                    setStatus(STATUS_FAILED);
                }


                break;
        }

        // status here is the parameter, not the field. After a nested setStatus, the listener
        // hears the inner status first and then this call's own value.
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }



    /**
     * Whole seconds left, truncated: 9800 ms gives 9.
     */
    public int getLeftTime() {
        return remainingMillis / 1000;
    }

    /**
     * Minutes and seconds, zero-padded: 45 seconds left gives "00:45", and 60 gives "01:00".
     */
    private String getTimeStr() {
        return String.format("%02d", getLeftTime() / 60 % 60) + ":" + String.format("%02d",
                getLeftTime() % 60);
    }

    private StatusChangeListener listener;

    public interface StatusChangeListener {

        void onStatusChanged(int status);

        void onRecordTimeout(int status);
    }

    public void setStatusChangeListener(
            StatusChangeListener listener) {
        this.listener = listener;
    }

}
