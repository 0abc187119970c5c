/*
 * Shows a reminder screen that can appear over the lock screen and offers to start writing or to
 * close.
 */
package com.norvilia.withme.module.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.common.PushDispatchActivity;

/**
 * The daily reminder shown over the keyguard by AlarmReceiver. "Write" opens the publish screen
 * through PushDispatchActivity, as the reminder notification does (type 4).
 */
public class AlarmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the screen appear above the keyguard and turn the display on when
        // the activity starts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setLockScreenEnabled(false);
        setContentView(R.layout.activity_alarm_view);
        bindClick(R.id.alarm_write, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlarmActivity.this, PushDispatchActivity.class);
                // type 4 and from_push match the extras of the reminder notification, so
                // PushDispatchActivity routes both the same way.
                intent.putExtra("type", 4);
                intent.putExtra("from_push", true);
                startActivity(intent);
                // Finishing here keeps Back from returning to the reminder.
                finish();
            }
        });
        bindClick(R.id.alarm_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
