/*
 * Sends a single profile field to the user-update endpoint, logs an analytics event on success,
 * and passes success, finish and error on to an optional callback.
 */
package com.norvilia.withme.module.setting.helper;

import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;

import org.json.JSONObject;

public class UserInfoUpdater {


    /**
     * Each call sends exactly one key/value pair. A null callback is allowed and is skipped at
     * every forwarding step.
     */
    public static void updateUserInfo(String key, String value, final ToastResponseCallback callback) {
        Params params = new Params();
        params.put(key, value);
        HTTP_REQUEST.USER_UPDATE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject body) {
                EventAgent.logEvent("SETTING_CHANGE_PERSON_MESSAGE");
                if (callback != null) {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            // The superclass onError is not called here, so error handling comes only from the
            // callback passed in.
            @Override
            public void onError(int requestId, String appErrorMessage) {
                if (callback != null) {
                    callback.onError(requestId, appErrorMessage);
                }
            }
        });
    }

}
