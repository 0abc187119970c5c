/*
 * Lists the lock choices and routes each tap by the lock type stored in UserStore, which is read
 * fresh on every resume and click. Type 1 is the number lock and type 2 the gesture lock; any
 * other value means no lock is on. Switching from one lock to the other takes two steps: a close
 * screen is started for a result, and only a RESULT_OK from it in onActivityResult starts the
 * setting screen of the other lock, so backing out of the close leaves the old lock on.
 */
package com.norvilia.withme.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.module.lockscreen.gesture.GestureLockCloseActivity;
import com.norvilia.withme.module.lockscreen.gesture.GestureSettingActivity;
import com.norvilia.withme.module.lockscreen.launcher.LockScreenLauncher;
import com.norvilia.withme.module.lockscreen.number.LockCloseActivity;
import com.norvilia.withme.module.lockscreen.number.LockSettingActivity;

/**
 * Screen-lock choices from the side menu: the current lock, the number lock and the gesture lock.
 * Tapping the lock that is on closes it; tapping the other one first confirms and closes the lock
 * that is on, then sets the new one.
 */
public class LockListActivity extends BaseBarActivity implements View.OnClickListener {

    /**
     * The two values must differ, since onActivityResult uses them alone to tell which lock to set
     * after the old one is closed.
     */
    private static final int REQUEST_SWITCH_TO_NUMBER = 0x31;
    private static final int REQUEST_SWITCH_TO_GESTURE = 0x32;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_list_view);
        setIconsVisible(R.id.action_back);
        setTitle(getString(R.string.lock_list_title));
        bindClick(R.id.lock_number, this);
        bindClick(R.id.lock_gesture, this);
    }

    @Override
    public void onResume() {
        // The rows are refreshed here rather than in onCreate, so they show the new state when a
        // close or setting screen returns. With lockType 1 the current row shows lockTypeName(1),
        // the number row shows lock_opened and the gesture row shows lock_closed.
        super.onResume();
        int lockType = UserStore.getLockType();
        setItemText(R.id.lock_current, getString(R.string.lock_current), LockScreenLauncher.lockTypeName(lockType));
        setItemText(R.id.lock_number, LockScreenLauncher.lockTypeName(1), getString(lockType == 1 ? R.string.lock_opened : R.string.lock_closed));
        setItemText(R.id.lock_gesture, LockScreenLauncher.lockTypeName(2), getString(lockType == 2 ? R.string.lock_opened : R.string.lock_closed));
    }

    /**
     * Finds item_name and item_message inside the row view with the given id and writes the two
     * texts; a child that is missing is skipped rather than failing.
     */
    private void setItemText(int vid, String title, String msg) {
        TextView name = (TextView) findChildView(findViewById(vid), R.id.item_name);
        if (name != null) name.setText(title);
        TextView message = (TextView) findChildView(findViewById(vid), R.id.item_message);
        if (message != null) message.setText(msg);
    }

    @Override
    public void onClick(View v) {
        int lockType = UserStore.getLockType();
        switch (v.getId()) {
            case R.id.lock_number:
                if (lockType == 1) {
                    // A plain close of the lock that is on passes "type" 1; both switch branches
                    // below pass 2 and wait for a result instead.
                    startActivity(new Intent(this, LockCloseActivity.class).putExtra("type", 1));
                } else if (lockType == 2) {
                    // Switching from gesture to number: the gesture lock is closed first, and the
                    // number setting screen opens only if that close returns RESULT_OK.
                    startActivityForResult(new Intent(this, GestureLockCloseActivity.class).putExtra("type", 2), REQUEST_SWITCH_TO_NUMBER);
                } else {
                    // No lock is on, because the type is neither 1 nor 2, so the number lock is
                    // set straight away.
                    startActivity(new Intent(this, LockSettingActivity.class));
                }
                break;
            case R.id.lock_gesture:
                if (lockType == 2) {
                    startActivity(new Intent(this, GestureLockCloseActivity.class).putExtra("type", 1));
                } else if (lockType == 1) {
                    // Switching from number to gesture mirrors the case above: the number lock
                    // closes first, then the gesture setting screen opens on RESULT_OK.
                    startActivityForResult(new Intent(this, LockCloseActivity.class).putExtra("type", 2), REQUEST_SWITCH_TO_GESTURE);
                } else {
                    startActivity(new Intent(this, GestureSettingActivity.class));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled close returns anything but RESULT_OK, so the old lock stays and no setting
        // screen opens.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SWITCH_TO_NUMBER:
                startActivity(new Intent(this, LockSettingActivity.class));
                break;
            case REQUEST_SWITCH_TO_GESTURE:
                startActivity(new Intent(this, GestureSettingActivity.class));
                break;
        }
    }
}
