/*
 * Maps the stored lock type to a display name and opens the matching unlock screen. Type 1 opens
 * LockScreen and type 2 opens GestureLockActivity, but only when the matching stored secret is
 * non-empty. Otherwise the type is reset to 0 and a toast asks the user to set the lock again.
 */
package com.norvilia.withme.module.lockscreen.launcher;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.module.lockscreen.gesture.GestureLockActivity;
import com.norvilia.withme.module.lockscreen.number.LockScreen;
import com.norvilia.withme.utils.ToastUtil;

/**
 * Description  屏幕锁解锁跳转
 */
public class LockScreenLauncher {

    // 1: number lock, 2: gesture lock, anything else: no lock
    public static String lockTypeName(int lockType){
        String lockTypeName = "无";
        switch (lockType){
            case 1:
                lockTypeName = "密码锁";
                break;
            case 2:
                lockTypeName = "图案锁";
                break;
        }
        return lockTypeName;
    }


    public static void launch(Activity activity) {
        // Type 0 or any other value matches no case, so no screen is started.
        switch (UserStore.getLockType()) {
            case 1:
                // TextUtils.isEmpty is true for null as well as an empty string, so either one
                // takes the reset branch.
                if(!TextUtils.isEmpty(UserStore.getLockPassword()))
                    activity.startActivity(new Intent(activity, LockScreen.class));
                else {
                    // With the type at 0, later calls open nothing until a lock is set again.
                    UserStore.setLockType(0);
                    ToastUtil.showTextToast("屏幕锁功能异常，请重新设置", 1);
                }
                break;
            case 2:
                if(!TextUtils.isEmpty(UserStore.getGesturePassword()))
                    activity.startActivity(new Intent(activity, GestureLockActivity.class));
                else {
                    UserStore.setLockType(0);
                    ToastUtil.showTextToast("图案锁功能异常，请重新设置", 1);
                }
                break;
        }
    }



}
