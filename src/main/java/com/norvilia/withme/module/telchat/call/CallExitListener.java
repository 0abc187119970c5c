/*
 * Closes a BaseActivity when a call session exits, holding it through a soft reference so the
 * listener alone does not keep it from being collected; onExit does nothing once the activity is
 * gone or finishing.
 */
package com.norvilia.withme.module.telchat.call;

import com.dalriria.netease.nim.neteaselib.avchat.AVChatController;
import com.norvilia.withme.base.BaseActivity;

import java.lang.ref.SoftReference;

public class CallExitListener implements AVChatController.AVChatExitListener {
    private SoftReference<BaseActivity> activityRef;

    public CallExitListener(BaseActivity activity) {
        this.activityRef = new SoftReference<BaseActivity>(activity);
    }

    @Override
    public void onExit() {
        if (activityRef != null) {
            if (activityRef.get() != null && !activityRef.get().isDestroyedOrFinishing()) {
                // A resumed activity goes through onBackPressed so its own back handling runs; one
                // in the background is simply finished.
                if (activityRef.get().isActivityResumed()) {
                    activityRef.get().onBackPressed();
                } else {
                    activityRef.get().finish();
                }
            }
        }
    }
}
