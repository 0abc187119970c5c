package com.norvilia.withme.module.setting;

import com.dalriria.uikit.log.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

/**
 * Completion handler for the Qiniu file upload. It only logs the outcome; UserInfo and the UI are
 * unchanged either way.
 */
class SettingFragment$3$2
implements UpCompletionHandler {
    final SettingFragment$3 parentCallback;

    SettingFragment$3$2(SettingFragment$3 settingFragment$3) {
        this.parentCallback = settingFragment$3;
    }

    @Override
    public void complete(String string, ResponseInfo info, JSONObject jSONObject) {
        if (info.isOK() == true) {
            Logger.info("http", "\u5934\u50cf\u4e0a\u4f20\u6210\u529f\uff01\uff01");
        } else {
            Logger.info("http", "\u5934\u50cf\u4e0a\u4f20\u5931\u8d25\uff01\uff01");
        }
    }
}
