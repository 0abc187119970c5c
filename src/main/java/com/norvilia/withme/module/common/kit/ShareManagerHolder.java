/*
 * Creates and owns a share helper for a base activity, initializes its platforms, forwards the
 * activity's results to it, and then hands it to the subclass through onShareManagerReady.
 */
package com.norvilia.withme.module.common.kit;

import android.content.Intent;

import com.norvilia.withme.base.BaseActivity;

public abstract class ShareManagerHolder {

    private com.norvilia.social.ShareHelper shareManager;
    public ShareManagerHolder(BaseActivity activity) {
        shareManager = new com.norvilia.social.ShareHelper(activity);
        shareManager.initPlatforms();

        activity.addActivityResultListener(new BaseActivity.ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                shareManager.onActivityResult(requestCode, resultCode, data);
            }
        });
        // This runs inside the constructor, so a subclass's own field initializers have not yet
        // run when its override executes.
        onShareManagerReady(shareManager);
    }

    public abstract void onShareManagerReady(com.norvilia.social.ShareHelper shareManager);

    public com.norvilia.social.ShareHelper getShareManager(){
        return shareManager;
    }
}
