/*
 * Records the voice-angel sample while a three-page ViewPager with dot indicators shows
 * instructions. Holding the recorder area opens a RecordDialog, which drives AudioRecorder through
 * recordCallback. A recording that passes AudioChecks makes applyStep switch the screen to a
 * playback state with a reset button, and enables the text menu. The menu then either hands
 * recordedPath back to the caller (entry type 1) or forwards it to AngelStepMsg1. The recording
 * flag, shared by the callback and onDestroy, keeps AudioRecorder from being stopped twice.
 */
package com.norvilia.withme.module.telchat.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.module.audio.AudioRecorder;
import com.norvilia.withme.module.audio.RecordDialog;
import com.norvilia.withme.module.audio.VoicePlayer;
import com.norvilia.withme.module.telchat.support.AudioChecks;
import com.norvilia.withme.ui.view.AudioButton;
import com.norvilia.withme.ui.viewpager.BasePageAdapter;
import com.norvilia.withme.ui.viewpager.PlayViewPager;
import com.norvilia.withme.utils.ToastUtil;

public class AngelRecorderActivity extends BaseBarActivity{
    private PlayViewPager viewPager;
    private AudioButton audioButton;

    private String recordedPath;
    /**
     * Read from the launching intent's type extra; 1 means return the path as a result, and any
     * other value continues the step flow.
     */
    private int entryType = 0;
    private TextView menuText;
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_recorder_view);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setTitle("天使声音");

        entryType = getIntent().getIntExtra("type", 0);

        menuText = findTextView(R.id.action_text_menu);
        // Stays disabled until a recording passes the quality check in recordCallback.
        menuText.setEnabled(false);
        menuText.setText(entryType == 1 ? "完成":"下一步");
        viewPager = (PlayViewPager) findViewTyped(R.id.viewpager);
        viewPager.setAdapter(new RecorderPageAdapter(this));

        audioButton = (AudioButton) findViewTyped(R.id.audio_button);
        audioButton.setIcons(R.drawable.ic_angel_play_stop, R.drawable.ic_angel_recorder_play);

        bindListeners();
    }

    private void bindListeners() {
        bindClick(R.id.action_text_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In result mode the path goes back through setResult; the finish below runs in
                // both branches, so the step flow also closes this screen after starting the next
                // one.
                if(entryType == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("path", recordedPath);
                    setResult(RESULT_OK, intent);
                }else {
                    EventAgent.logEvent("TEL_CHAT_STEP_VOICE_NEXT");
                    Intent intent = new Intent(getBaseActivity(), AngelStepMsg1.class);
                    intent.putExtra("path", recordedPath);
                    startActivity(intent);
                }
                finish();
            }
        });

        // Returning true for every event keeps the whole gesture on this view, so MOVE, UP and
        // CANCEL keep arriving and are forwarded to the current dialog.
        findViewTyped(R.id.angel_recorder).setOnTouchListener(new View.OnTouchListener() {
            RecordDialog dialog;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isDestroyedOrFinishing())return true;
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // A dialog left from an earlier press has its listener cleared before
                        // dismissal, so its dismissal cannot reach recordCallback and stop the
                        // recording the new dialog is about to start.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.setListener(null);
                            dialog.dismiss();
                        }
                        dialog = new RecordDialog(getBaseActivity());
                        dialog.setListener(recordCallback);
                        dialog.setBorderLimit(false);
                        dialog.showCenter();
                        // The DOWN event is passed on after showing, so the dialog also sees the
                        // start of the gesture.
                        dialog.onTouch(v, event);
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        if (dialog != null) {
                            dialog.onTouch(v, event);
                        }
                    }break;
                    default: {
                        if (dialog != null) {
                            dialog.onTouch(v, event);
                        }
                    }break;

                }

                return true;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightIndexDot(viewPager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Step 0 shows the recorder and error area, stops playback and disables the menu; step 1 hides
     * them, shows the playback container, enables the menu and points the audio button at
     * recordedPath. Any other index does nothing.
     */
    private void applyStep(int idx, final String path) {
        switch (idx) {
            case 0: {
                setViewVisible(R.id.error_content, true);
                VoicePlayer.stop();
                setViewVisible(R.id.angel_recorder, true);
                setViewVisible(R.id.angel_voice_container, false);
                menuText.setEnabled(false);
            } break;
            case 1: {
                setViewVisible(R.id.error_content, false);
                setViewVisible(R.id.angel_recorder, false);
                setViewVisible(R.id.angel_voice_container, true);
                menuText.setEnabled(true);
                // Reset deletes the file captured in path and returns to step 0, which disables
                // the menu again so the deleted path cannot be submitted.
                bindClick(R.id.angel_reset, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileCache.deleteFile(path);
                        VoicePlayer.stop();
                        applyStep(0, null);
                    }
                });
                audioButton.setPath(recordedPath);
            } break;
            default: {

            }break;
        }
    }

    /**
     * The three dots match the pager's three layouts; an index outside 0 to 2 leaves every dot
     * unhighlighted.
     */
    private void highlightIndexDot(final int idx) {
        final int[] indexViews = {R.id.index1, R.id.index2, R.id.index3};
        for(int i=0;i < indexViews.length;i++) {
            View view = findViewById(indexViews[i]);
            if(idx == i) {
                view.setBackgroundResource(R.drawable.shape_circle_app_angel_green);
            }else {
                view.setBackgroundResource(R.drawable.shape_circle_alpha_black);
            }
        }
    }

    /**
     * Inflates one fixed layout per page; getCount equals the number of layouts, so pages and
     * indicator dots stay in step at three.
     */
    static class RecorderPageAdapter extends BasePageAdapter{
        private Context context;

        private int[] pagerLayouts = {
                R.layout.pager_item_angel_recorder1,
                R.layout.pager_item_angel_recorder2,
                R.layout.pager_item_angel_recorder3
        };
        RecorderPageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return pagerLayouts.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view is inflated and added each time a page is instantiated, and that view
            // is returned as the page's key object.
            View view = LayoutInflater.from(context).inflate(pagerLayouts[position], container, false);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

    }

    /**
     * Shared by every RecordDialog created in the touch handler.
     */
    RecordDialog.RecordDialogListener recordCallback = new RecordDialog.RecordDialogListener() {
        int state = -1;

        @Override
        public void onStatusChanged(int status) {

        }

        @Override
        public void onShown() {
            // Recording starts as the dialog appears, and the flag marks that AudioRecorder must
            // later be stopped once.
            state = -1;
            recording = true;
            AudioRecorder.startRecord();
        }

        @Override
        public void onDismissed(int status) {
            state = -1;
            // A dismissal with no active recording is ignored, for example after onDestroy has
            // already stopped it.
            if (!recording) return;
            recording = false;
            switch (status) {
                // Status 3 keeps the take: the path is stored and checked, and a failing file
                // shows a toast, keeps the menu disabled and stays on the recorder. Any other
                // status stops the recorder and drops the returned path.
                case 3: {
                    recordedPath = AudioRecorder.stopRecord();
                    if (AudioChecks.isAudioQualified(recordedPath)) {
                        applyStep(1, recordedPath);
                    } else {
                        ToastUtil.showText("语音内容少于3秒");
                        menuText.setEnabled(false);
                    }
                }
                break;
                default: {
                    AudioRecorder.stopRecord();
                }
                break;
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback and any running recording so audio does not outlive the screen.
        VoicePlayer.stop();
        if (recording) {
            recording = false;
            AudioRecorder.stopRecord();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only the step flow logs the back event; result mode (type 1) returns without logging.
        if(entryType != 1) {
            EventAgent.logEvent("TEL_CHAT_STEP_VOICE_BACK");
        }
    }
}
