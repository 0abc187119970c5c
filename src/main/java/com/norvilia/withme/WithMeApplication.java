/*
 * Application start-up that runs only in the main process. There it calls the base onCreate, turns
 * automatic uploading on or off from the current network connection, and calls StubHelper helpers,
 * one more when a user id is stored. Other processes skip even super.onCreate().
 */
package com.norvilia.withme;

import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseApplication;
import com.norvilia.withme.module.upload.nodeupload.UploadController;
import com.norvilia.withme.utils.AppUtils;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.StubHelper;

public class WithMeApplication extends BaseApplication {

    @Override
    public void onCreate() {
        if (AppUtils.isMainProcess(this)) {
            super.onCreate();
            UploadController.setAutoUpload(NetWorkUtil.isNetworkConnected(this));
            StubHelper.noOpWithContext(this);
            if (!StringUtil.isBlank(UserStore.getUserId())) {
                StubHelper.noOp();
            }
        }
    }


}
