/*
 * Settings screen with a single alarm switch row. On create and after every toggle it rereads the
 * stored flag from UserStore and pushes it into the row's label and switch, so the view always
 * mirrors the stored value rather than the switch's own state. Turning the switch off also logs an
 * analytics event before the flag is saved.
 */
package com.norvilia.withme.module.alarm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.ui.view.SwitchView;

public class AlarmSettingActivity extends BaseBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_alarm);
        setIconsVisible(R.id.action_close);
        setLeftTitle(getResources().getString(R.string.tip_alarm_title));

        // Runs before the listener below is attached, so the initial state is shown without
        // anything being written back to UserStore.
        refreshAlarmState();

        SwitchView switchView = (SwitchView) findChildView(findViewById(R.id.setting_alarm),R.id.item_switch);
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(View view) {
                // Saves first and then refreshes, so the row is redrawn from the stored value.
                UserStore.setAlarmOpen(true);
                refreshAlarmState();
            }

            @Override
            public void onClosed(View view) {
                EventAgent.logEvent("SETTING_CLOSE_ALARM");
                UserStore.setAlarmOpen(false);
                refreshAlarmState();
            }
        });

    }


    private void refreshAlarmState(){
        setAlarmItem(R.id.setting_alarm,getString(R.string.btn_alarm_title),UserStore.isAlarmOpen());
    }


    /**
     * Finds the item_name label and the item_switch switch inside the row with the given id, then
     * sets the text and the on or off state.
     */
    private void setAlarmItem(int id,String name,boolean isOpen) {
        TextView textView = (TextView) findChildView(findViewById(id),R.id.item_name) ;
        textView.setText(name);
        SwitchView switchView = (SwitchView) findChildView(findViewById(id),R.id.item_switch);
        switchView.setOpened(isOpen) ;
    }

}
