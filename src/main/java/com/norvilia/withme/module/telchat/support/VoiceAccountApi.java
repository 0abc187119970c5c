/*
 * Sends account updates for the current user and keeps AngelStore in step with the reply.
 * dispatchVoiceRequest picks the endpoint by stored role: role 1 goes to requestVoiceAngel, and
 * every other role goes to requestVoiceUser. Both paths dismiss the loading dialog in onFinish
 * whether or not one was shown. Both send errors to the caller's callback when one is given, and
 * otherwise fall back to ToastResponseCallback's own handling.
 */
package com.norvilia.withme.module.telchat.support;

import android.app.Activity;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.callback.events.AngelCallbacks;
import com.norvilia.withme.module.telchat.model.TelUser;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class VoiceAccountApi {
    /**
     * 更新语音天使 or 语音用户账户信息
     */
    public static void requestVoiceAccount(Activity activity, Params params) {
        // No callback and no loading dialog, so success is only visible through AngelStore, and
        // errors use the default handling.
        dispatchVoiceRequest(activity, params, null, false);
    }

    public static void requestVoiceAccountWith(Activity activity, String paramKey, Object paramValue) {
        Params params = new Params();
        // The value is turned into a string with String.valueOf, so a null value is sent as
        // "null".
        params.put(paramKey, String.valueOf(paramValue));
        requestVoiceAccount(activity, params);
    }

    private static void requestVoiceAngel(Params params, ToastResponseCallback callback) {
        HTTP_REQUEST.VOICE_ANGEL_UPDATE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                VoiceAngel voiceAngel = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<VoiceAngel>() {
                });
                // The reply is saved only when it parses and its uid matches the stored uid. The
                // stored photo and label lists are set on the parsed object first. The caller's
                // onSuccess runs after the save's runnable, and in the other case the caller is
                // told of success without any save.
                if (voiceAngel != null && AngelStore.getUid().equals(voiceAngel.getUid())) {
                    voiceAngel.setVoiceAngelPhotos(AngelStore.getVoiceAngelPhotos());
                    voiceAngel.setVoiceAngelLabels(AngelStore.getVoiceAngelLabels());
                    AngelStore.saveVoiceAngel(voiceAngel, new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onSuccess(response);
                        }
                    });
                } else {
                    if (callback != null) callback.onSuccess(response);
                }
            }

            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
                if (callback != null) callback.onFinish();
            }

            @Override
            public void onError(int errorId, String errorDesc) {
                if (callback != null) {
                    callback.onError(errorId, errorDesc);
                } else {
                    super.onError(errorId, errorDesc);
                }
            }
        });
    }

    private static void requestVoiceUser(Params params, ToastResponseCallback callback) {
        HTTP_REQUEST.VOICE_USER_UPDATE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                TelUser telUser = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<TelUser>() {
                });
                // A null parse goes to this callback's onError. Otherwise the user fields are
                // written to AngelStore one by one, the info is marked loaded, and AngelCallbacks
                // run before the caller's onSuccess.
                if (telUser == null) {
                    onError(-1, ResourceUtils.getString(R.string.get_voice_account_fail));
                } else {
                    AngelStore.setNickName(telUser.getNickName());
                    AngelStore.setRemainMoney(telUser.getRemainMoney());
                    AngelStore.setPayMoney(telUser.getPayMoney());
                    AngelStore.setSex(telUser.getSex());
                    AngelStore.setPhoto(telUser.getPhoto());
                    AngelStore.setRole(telUser.getRole());
                    AngelStore.setInfoLoaded(true);
                    AngelStore.setCheckStatus(telUser.getCheckStatus());
                    AngelCallbacks.create().runAll();
                    if (callback != null) callback.onSuccess(response);
                }
            }

            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
                if (callback != null) callback.onFinish();
            }

            @Override
            public void onError(int errorId, String errorDesc) {
                if (callback != null) {
                    callback.onError(errorId, errorDesc);
                } else {
                    super.onError(errorId, errorDesc);
                }
            }
        });
    }

    /**
     * needLoading shows a dialog, which the onFinish of whichever request is chosen dismisses.
     */
    public static void dispatchVoiceRequest(Activity activity, Params params, ToastResponseCallback callback, boolean needLoading){
        if (needLoading) {
            LoadingDialog.showLoadingById(activity, R.string.requesting, true);
        }
        if (AngelStore.getRole() == 1) {
            VoiceAccountApi.requestVoiceAngel(params, callback);
        } else {
            VoiceAccountApi.requestVoiceUser(params, callback);
        }
    }
}
