/*
 * Popup that records a voice message while the audio button is held down. On press it starts
 * AudioRecorder and a timer that updates the time text once per second. On release or cancel it
 * stops both. If the finger is lifted over the button rather than above it, the file is checked
 * with AudioChecks. A file that passes opens an AudioSendDialog, and dismissing that dialog also
 * closes this popup; a file that fails shows a toast. While the button is held, sliding above it
 * switches the status text. Tapping the background dismisses the popup.
 */
package com.norvilia.withme.module.timeline;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.module.audio.AudioRecorder;
import com.norvilia.withme.module.publish.AudioSendDialog;
import com.norvilia.withme.module.telchat.support.AudioChecks;
import com.norvilia.withme.ui.popup.BasePopupWindow;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ToastUtil;

/**
 * 录音投稿
 */

public class RecordPopup extends BasePopupWindow {

    private WMImageView audioButton;
    private TextView timeText;
    private TextView statusText;

    public RecordPopup(BaseActivity activity) {
        super(activity, R.layout.layout_home_recording_view);
        //动画效果
        setAnimTargetId(R.id.main_layout);
        //计数器
        timeText = (TextView) findView(R.id.audio_time);
        //录音按钮
        audioButton = (WMImageView) findView(R.id.audio_button);
        //初始化录音时间
        timeText.setText(DateUtils.formatMinutesSeconds(0));
        //录音提示
        statusText = (TextView) findView(R.id.audio_status);
        //点击消失点
        findView(R.id.bg_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initPopup();
        //录音按钮的触摸处理
        notifyShown();
    }

    private void notifyShown() {
        findViewOf(R.id.audio_button).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //事件类型
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: //开始录音
                        // Starting from -1 means the first immediate run of timerTask shows 0.
                        // Each later run, one second apart, adds 1, so after 5 seconds the text
                        // shows 5 seconds.
                        seconds = -1;
                        // Removing any pending run first keeps a single timer chain, even if a new
                        // press starts before the last one was stopped.
                        handler.removeCallbacks(timerTask);
                        handler.post(timerTask);
                        AudioRecorder.startRecord();
                        audioButton.setImageResource(R.drawable.ic_home_audio_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: //停止录音
                        audioButton.setImageResource(R.drawable.ic_home_audio_empty);
                        //停止定时器
                        handler.removeCallbacks(timerTask);
                        seconds = -1;
                        //停止录制
                        String audioFile = AudioRecorder.stopRecord();
                        //判断音频是否合格
                        if (event.getY() >= 0) {
                            if (AudioChecks.isAudioQualified(audioFile)) {
                                AudioSendDialog sendDialog = new AudioSendDialog(getActivity());
                                sendDialog.loadAudio(audioFile).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        RecordPopup.this.dismiss();
                                    }
                                });
                            } else {
                                ToastUtil.showText("语音内容少于3秒");
                            }
                        }
                        // Puts back the default tip, which a slide upward may have replaced.
                        statusText.setText(R.string.zone_record_tip1);
                        break;
                    case MotionEvent.ACTION_MOVE: //移动中
                        //保持录音
                        if (event.getY() < 0) {
                            statusText.setText(R.string.zone_record_tip2);
                        } else { //移回继续录音
                            statusText.setText(R.string.zone_record_tip1);
                        }
                        break;
                }
                // Consuming every event, including the down, keeps the move, up and cancel events
                // of the gesture coming to this button.
                return true;
            }
        });
    }


    //录音计时
    private Handler handler = new Handler();
    private int seconds = 0;
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            seconds++;
            timeText.setText(DateUtils.formatMinutesSeconds(seconds));
            // Reschedules itself every second until removeCallbacks is called when the press ends.
            handler.postDelayed(this, 1000);
        }
    };
}
