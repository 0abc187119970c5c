package com.norvilia.withme.module.setting;

import com.norvilia.withme.R;
import com.norvilia.withme.cloud.QiniuUploader;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.model.QNToken;
import com.norvilia.withme.module.setting.api.SettingApi;
import com.norvilia.withme.utils.ToastUtil;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * Callback for the upload token request. avatarPath is the cropped local file to send.
 */
class SettingFragment$3
        extends EmptyHttpCallback {
    final SettingFragment fragment;

    final String avatarPath;

    SettingFragment$3(SettingFragment settingFragment, String string) {
        this.fragment = settingFragment;
        this.avatarPath = string;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onError(int i, String string) {
        ToastUtil.showText(string);
        LoadingDialog.dismissLoading();
    }

    @Override
    public void onSuccess(JSONObject jSONObject) {
        // The fragment may be detached by the time the response arrives. The code below needs its
        // activity for getString and the upload.
        if (this.fragment.getActivity() == null) {
            return;

        }
        // Only the first token is used, matching the single token asked for with "size" 1.
        List<QNToken> tokens = ResponseParser.parseQNTokens(jSONObject.toString());
        if (tokens != null && tokens.size() > 0) {
            // The profile update and the file upload start together. The profile is pointed at the
            // photo key whatever the upload's outcome.
            SettingApi.modify("photo", tokens.get(0).photo, new SettingFragment$3$1(this));
            UpCompletionHandler handler = new SettingFragment$3$2(this);
            QiniuUploader.getInstance().upload(avatarPath, tokens.get(0).photo, tokens.get(0).token, handler, null);
            return;
        }
        // An empty or unparsable token list is treated as a failure.
        ToastUtil.showText(this.fragment.getString(R.string.setting_modify_avatar_fail));
        LoadingDialog.dismissLoading();
    }
}
