/*
 * Asks for the stored four-digit PIN and decides between unlocking and forcing a new login.
 * onCreate wires a LockView, fed by KeyboardHelper, in verify mode and registers a callback that
 * reacts to each full entry. A correct PIN resets the persisted attempt counter, marks the user
 * unlocked and closes with RESULT_OK. Wrong PINs count down in UserStore until the next miss
 * clears UserPrefs, opens LoginActivity and calls finishAllActivities on the application. The back
 * key is consumed so the screen cannot be left that way.
 */
package com.norvilia.withme.module.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.WithMeApplication;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.module.login.LoginActivity;
import com.norvilia.withme.prefs.UserPrefs;
import com.norvilia.withme.ui.keyboard.KeyboardHelper;
import com.norvilia.withme.utils.ToastUtil;

public class LockScreen extends BaseBarActivity {


    private LockView lockView;
    private KeyboardHelper keyboardHelper;
    TextView tipView;


    /**
     * Uses plain startActivity rather than startActivityForResult, so the RESULT_OK set on success
     * reaches no caller from this entry point.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LockScreen.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLockScreenEnabled(false);

        setContentView(R.layout.activity_lockscreen_view);
        setImmersiveBar(true);
        getActionBarView().setVisibility(View.GONE);

        keyboardHelper = new KeyboardHelper(this);

        // The layout is shared with LockSettingActivity; here the logo and the second tip line are
        // shown and lock_tip is hidden, which is why tipView points at lock_tip2.
        findViewTyped(R.id.lock_logo).setVisibility(View.VISIBLE);
        findViewTyped(R.id.lock_tip).setVisibility(View.GONE);
        findViewTyped(R.id.lock_tip2).setVisibility(View.VISIBLE);

        lockView = (LockView) findViewTyped(R.id.lock_view);
        tipView = (TextView) findViewTyped(R.id.lock_tip2);

        keyboardHelper.attach(lockView);
        // Mode 0: every fourth digit is compared with the PIN from PinStore and reported through
        // onVerify.
        lockView.reset();
        lockView.setConfirmListener(new LockCallback() {

            // Shown before it is decremented, so wrong entries display 5, 4, 3, 2, 1, and the next
            // wrong entry after it reaches 0 logs out. Kept in UserStore, so a recreated lock
            // screen goes on from it.
            private int attemptsLeft = UserStore.getLockAttemptsLeft();

            @Override
            public void onVerify(boolean isRight) {
                if (isRight) {
                    setResult(Activity.RESULT_OK);
                    // Restores the full count so the next lock starts again at 5.
                    UserStore.setLockAttemptsLeft(5);
                    UserPrefs.setUnlocked(true);
                    finish();
                } else {
                    if(attemptsLeft<=0){
                        ToastUtil.showText("5次密码输出错误，请重新登录");
                        // UserPrefs is cleared before LoginActivity opens, and the counter is
                        // reset too, so a later lock screen does not log out on its first miss.
                        UserPrefs.clear();
                        UserStore.setLockAttemptsLeft(5);
                        Intent intent = new Intent(LockScreen.this,LoginActivity.class);
                        startActivity(intent);
                        ((WithMeApplication) getApplication()).finishAllActivities();
                    }else{
                        tipView.setText("密码错误，请重新输入"+"(剩余" + attemptsLeft + "次)");
                        attemptsLeft--;
                        UserStore.setLockAttemptsLeft(attemptsLeft);
                    }
                }
            }

            @Override
            public void onConfirm(boolean isRight) {

            }


            @Override
            public void onFirstInput(String input) {

            }

            @Override
            public void onDigitInput(char input) {
                // LockView calls this before onVerify for the same key, so an earlier error
                // disappears once a new attempt begins, while the error set on the fourth digit
                // survives.
                tipView.setText("");
            }
        });

        findViewTyped(R.id.write_new).setVisibility(View.GONE);
        findViewTyped(R.id.write_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showText("记一笔");
            }
        });
        findViewTyped(R.id.load_photo).setVisibility(View.GONE);
        findViewTyped(R.id.load_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showText("导入照片");
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the event: while isKeyBlocked() is true every key is swallowed,
        // otherwise only back is, and other keys go to the default handling.
        if (isKeyBlocked() || keyCode == KeyEvent.KEYCODE_BACK) {// 正处于锁屏界面，阻止返回按钮
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
