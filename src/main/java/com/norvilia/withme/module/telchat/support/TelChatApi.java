/*
 * Static helpers that build Params and send HTTP_REQUEST calls for the voice chat feature:
 * rewards, call lists, withdrawal, exchange, registration, audition, call status, call-right
 * checks and call-success notices. Several also drive the UI by showing a loading dialog before a
 * request and dismissing it in onFinish, launching activities, or showing a bottom popup. Results
 * are written to AngelStore, TemplateCache or VoiceSessionState for other screens to read. A role
 * of 1 from AngelStore selects the angel branch, and any other role takes the other path.
 */
package com.norvilia.withme.module.telchat.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.dalriria.netease.nim.neteaselib.model.CallSuccNotify;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.TemplateCache;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.common2.VoiceSessionState;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.telchat.call.TelChatStatusMapper;
import com.norvilia.withme.module.telchat.home.TelChatActivity;
import com.norvilia.withme.module.telchat.model.Angel;
import com.norvilia.withme.module.telchat.model.LabelsDisplay;
import com.norvilia.withme.module.telchat.model.TelChatStatusCode;
import com.norvilia.withme.module.telchat.model.TelUser;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.person.AkumaInfoActivity;
import com.norvilia.withme.module.telchat.person.AngelInfoActivity;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.ui.popup.BottomMenuPopup;
import com.norvilia.withme.ui.popup.listener.OnItemViewInflatedListener;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class TelChatApi {
    /**
     * Sends no parameters; the caller's callback reads the raw result.
     */
    public static void retrieveAngelReward(EmptyHttpCallback callback) {
        Params params = new Params();
        HTTP_REQUEST.ANGEL_REWARD_RETRIEVE.execute(params, callback);
    }

    public static void drawAngelReward(int activityType, EmptyHttpCallback callback) {
        Params params = new Params();
        params.put("activity_type", activityType);
        HTTP_REQUEST.ANGEL_REWARD_DRAW.execute(params, callback);
    }

    /**
     * start and size page through the list and are passed unchanged, along with both type values.
     */
    public static void listCalls(int callType, int start, int size, int type, ToastResponseCallback callback) {
        Params params = new Params();
        params.put("call_type", callType);
        params.put("start", start);
        params.put("size", size);
        params.put("type", type);
        HTTP_REQUEST.CALL_LIST_RETRIEVE.execute(params, callback);
    }

    /**
     * The loading dialog shown here is not dismissed in this method, so the passed callback has to
     * close it. withdraw_price is always sent, and each of the other four fields only when it is
     * not blank.
     */
    public static void withdraw(Activity activity, String price, String alipayAccount, String alipayRealname, String mobile, String smsCode, ToastResponseCallback callback) {
        LoadingDialog.showLoadingById(activity, R.string.withdrawing);
        Params params = new Params();
        params.put("withdraw_price", price);
        if (!StringUtil.isBlank(alipayAccount)) {
            params.put("alipay", alipayAccount);
        }
        if (!StringUtil.isBlank(alipayRealname)) {
            params.put("real_name", alipayRealname);
        }
        if (!StringUtil.isBlank(mobile)) {
            params.put("mobile", mobile);
        }
        if (!StringUtil.isBlank(smsCode)) {
            params.put("sms_code", smsCode);
        }
        HTTP_REQUEST.WITH_DRAW.execute(params, callback);
    }

    /**
     * On success the activity is finished. onFinish runs on success and on failure, so the dialog
     * always closes and refreshVoiceAngel reloads the stored account from the server either way.
     */
    public static void exchangeCharge(final Activity activity, String number) {
        LoadingDialog.showLoadingById(activity, R.string.exchanging);
        Params params = new Params();
        params.put("exchange_value", number);
        HTTP_REQUEST.ANGEL_CHARGE_EXCHANGE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastUtil.showRes(R.string.exchange_success);
                activity.finish();
            }

            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
                TelChatApi.refreshVoiceAngel();
            }

            @Override
            public void onError(int errorId, String errorStr) {
                ToastUtil.showRes(R.string.exchange_fail);
            }
        });
    }

    /**
     * 注册语音account
     */
    public static void registerVoiceAccount(final Activity activity, int role, String photo, String nickName, boolean isSwitchAngel) {
        // The TelUser is parsed from the wrapped response, and a null parse is routed to this
        // callback's own onError with the fetch-failure message.
        LoadingDialog.showLoadingById(activity, R.string.creating_voice_account, false);
        Params params = new Params();
        params.put("", role);
        params.put("photo", photo);
        params.put("nick_name", nickName);

        HTTP_REQUEST.VOICE_USER_REGISTER.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                TelUser telUser = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<TelUser>() {
                });
                if (telUser == null) {
                    onError(-1, ResourceUtils.getString(R.string.get_voice_account_fail));
                } else {
                    // TelChatActivity is launched from the runnable passed to saveTelUser, with
                    // the akuma_register flag set to true.
                    AngelStore.saveTelUser(telUser, new Runnable() {
                        @Override
                        public void run() {
                            EventAgent.logEvent("TEL_CHAT_AKUMA_REGISTER_SUCCESS");
                            Intent intent = new Intent(activity, TelChatActivity.class);
                            intent.putExtra("akuma_register", true);
                            activity.startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
            }
        });
    }

    /**
     * Role 1 gets a centred popup with online, offline and settings items; any other role goes
     * straight to the info screen.
     */
    public static void showAngelStatusDialog(final BaseActivity activity, final ResponseCallback callback) {
        if (AngelStore.getRole() == 1) {
            final BottomMenuPopup popup = new BottomMenuPopup(activity);
            popup.addCustomItem(R.layout.item_angel_new_call_status_view, new OnItemViewInflatedListener() {

                @Override
                public void onInflated(View itemView) {
                    ((TextView) itemView.findViewById(R.id.name)).setText(R.string.online);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgent.logEvent("TEL_CHAT_PERSON_DIALOG_ONLINE");
                    EventAgent.logEvent("TEL_CHAT_HOME_ONLINE");
                    // Status 1 is sent for online and 0 for offline; the popup closes without
                    // waiting for the request.
                    TelChatApi.updateCallStatus(1, callback);
                    popup.dismiss();
                }
            }).addCustomItem(R.layout.item_angel_new_call_status_view, new OnItemViewInflatedListener() {

                @Override
                public void onInflated(View itemView) {
                    WMTextView tv = (WMTextView) itemView.findViewById(R.id.name);
                    tv.setText(R.string.offline);
                    tv.setCompoundDrawableRes(R.drawable.ic_angel_red_dot, 0, 0, 0);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgent.logEvent("TEL_CHAT_PERSON_DIALOG_OFFLINE");
                    EventAgent.logEvent("TEL_CHAT_HOME_OFFLINE");
                    TelChatApi.updateCallStatus(0, callback);
                    popup.dismiss();
                }
            }).addCustomItem(R.layout.item_angel_window_cancel_view, new OnItemViewInflatedListener() {

                @Override
                public void onInflated(View itemView) {
                    ((TextView) itemView.findViewById(R.id.name)).setText(R.string.setting_center);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // new Handler() binds to the calling thread's Looper. The launch runs 300 ms
                    // later, after popup.dismiss() on the following line has already run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TelChatApi.openAngelInfo(activity);
                        }
                    }, 300);
                    popup.dismiss();
                }
            }).showCenter();
        } else {
            TelChatApi.openAngelInfo(activity);
        }
    }

    /**
     * Role 1 opens AngelInfoActivity, and every other role opens AkumaInfoActivity, each after
     * logging its own events.
     */
    private static void openAngelInfo(BaseActivity activity) {
        if (AngelStore.getRole() == 1) {
            EventAgent.logEvent("TEL_CHAT_PERSON_ANGEL_ENTER");
            activity.startActivity(new Intent(activity, AngelInfoActivity.class));
        } else {
            EventAgent.logEvent("TEL_CHAT_PERSON_AKUMA_ENTER");
            EventAgent.logEvent("TEL_CHAT_AKUMA_ENTER");
            activity.startActivity(new Intent(activity, AkumaInfoActivity.class));
        }
    }

    public static void refreshVoiceAngel() {
        TelChatApi.fetchVoiceAngel();
    }

    /**
     * Loads the account for the stored uid. A null parse, a blank accid or a uid that differs from
     * the stored one goes to the inherited onError, and nothing is saved.
     */
    private static void fetchVoiceAngel() {
        TelChatApi.retrieveVoiceAngel(AngelStore.getUid(), new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                VoiceAngel voiceAngel = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<VoiceAngel>() {
                });
                if (voiceAngel == null || StringUtil.isBlank(voiceAngel.getAccid()) || !AngelStore.getUid().equals(voiceAngel.getUid())) {
                    onError(-1, ResourceUtils.getString(R.string.get_voice_account_fail));
                } else {
                    AngelStore.saveVoiceAngel(voiceAngel, null);
                    // Only for role 1, and only when the angel tips report an error, are the tips
                    // broadcast as ACTION_ERROR_TIPS with a data extra through the application
                    // context.
                    if (voiceAngel.getRole() == 1 && voiceAngel.getAngelTips() != null && voiceAngel.getAngelTips().isError()) {
                        Intent intent = new Intent("ACTION_ERROR_TIPS");
                        intent.putExtra("data", voiceAngel.getAngelTips());
                        AppInitializer.appContext.sendBroadcast(intent);
                    }
                }
            }
        });
    }

    public static void retrieveVoiceAngel(String uid, EmptyHttpCallback callback) {
        Params params = new Params();
        params.put("angel_uid", uid);
        HTTP_REQUEST.VOICE_ANGEL_RETRIEVE.execute(params, callback);
    }

    /**
     * The raw response string is compared with the cached one first, so an unchanged reply skips
     * parsing. A null or empty parse never replaces the cache, and the raw string is what gets
     * stored, so the next comparison stays exact.
     */
    public static void updateLabelsDisplay() {
        HTTP_REQUEST.ANGELS_LABEL_DISPLAY.execute(new Params(), new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if(response.toString().equals(TemplateCache.getInstance(AppInitializer.appContext).getAngelLabels())) return;
                LabelsDisplay labelsDisplay = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<LabelsDisplay>() {
                });
                if (labelsDisplay == null || labelsDisplay.isEmpty()) return;
                TemplateCache.getInstance(AppInitializer.appContext).setAngelLabels(response.toString());
            }
        });
    }

    /**
     * The Angel starts with the stored photo, so normally only the audio file is uploaded. If the
     * stored photo is blank, photoSource stays null and the upload fails, which gives the
     * request_fail toast.
     */
    public static void requestAudition(Activity activity, String audioSource, final ToastResponseCallback callback) {
        LoadingDialog.showLoading(activity, "", false);
        final Angel angel = new Angel();
        angel.photo = AngelStore.getPhoto();
        angel.audioSource = audioSource;
        angel.nickName = AngelStore.getNickName();
        angel.sex = AngelStore.getSexValue();
        angel.uid = AngelStore.getUid();
        AngelUploader uploader = new AngelUploader(angel);
        uploader.uploadMedia(new AngelUploader.AngelUploadCallback() {
            @Override
            public void onComplete(Angel result) {
                // On failure the dialog is dismissed here, because the update request that would
                // dismiss it in onFinish is never sent.
                if (result == null) {
                    ToastUtil.showRes(R.string.request_fail);
                    LoadingDialog.dismissLoading();
                    return;
                }
                Params params = new Params();
                params.put("audition", result.getAudition());
                HTTP_REQUEST.VOICE_ANGEL_AUDITION_UPDATE.execute(params, new ToastResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Only onSuccess reaches the caller's callback; errors and onFinish are
                        // handled by this inner callback.
                        if (callback != null) callback.onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        });
    }

    /**
     * AngelStore's call status changes only after the server accepts it. All three events are then
     * forwarded to the caller's callback when it is not null.
     */
    public static void updateCallStatus(final int callStatus, final ResponseCallback callback) {
        Params params = new Params();
        params.put("call_status", callStatus);
        HTTP_REQUEST.CALL_STATUS_UPDATE.execute(params, new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                AngelStore.setCallStatus(callStatus);
                if (callback != null) callback.onSuccess(response);
            }

            @Override
            public void onFinish() {
                if (callback != null) callback.onFinish();
            }

            @Override
            public void onError(int errorId, String err) {
                if (callback != null) callback.onError(errorId, err);
            }
        });
    }

    /**
     * Without a network connection it shows a toast, and the callback is never invoked. coupon_id
     * is sent only when it is not 0.
     */
    public static void checkCallRight(Context context, final String calleeUid, final int couponId, final EmptyHttpCallback callback) {
        if (NetWorkUtil.isNetworkConnected(context)) {
            Params params = new Params();
            params.put("callee_uid", calleeUid);
            if (couponId != 0) params.put("coupon_id", couponId);
            HTTP_REQUEST.CALL_RIGHT_CHECK.execute(params, new EmptyHttpCallback() {
                @Override
                public void onError(int errorId, String err) {
                    super.onError(errorId, err);
                    if (callback != null) {
                        // A code from TelChatStatusMapper replaces the server's code and text, and
                        // a null mapping passes the original pair through.
                        TelChatStatusCode code = TelChatStatusMapper.resolveIncomingStatus(errorId, err);
                        if (code == null) {
                            callback.onError(errorId, err);
                        } else {
                            callback.onError(code.getCode(), code.getDesc());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (callback != null) callback.onFinish();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    if (callback != null) {
                        JsonObjectWrapper wrapper = new JsonObjectWrapper(response).getData();
                        int remainTime = wrapper.getInt("remainTime");
                        int status = wrapper.getInt("tipsCode");
                        String tips = wrapper.getString("tipsDesc");
                        // freeFlag true stores Integer.MAX_VALUE as the pending count; otherwise
                        // remainTime is stored.
                        VoiceSessionState.setPendingCount(wrapper.getBoolean("freeFlag") ? Integer.MAX_VALUE : remainTime);
                        callback.onSuccess(response);
                    }
                }
            });
        } else {
            ToastUtil.showRes(R.string.network_is_not_available);
        }
    }

    /**
     * Forwards the call fields from the notification, and no callback is given, so the response is
     * not read here.
     */
    public static void notifyCallSuccess(CallSuccNotify notify) {
        Params params = new Params();
        params.put("caller_uid", notify.getCallerUid());
        params.put("callee_uid", notify.getCalleeUid());
        params.put("callID", notify.getChanelId());
        params.put("callee", notify.getCallee());
        params.put("accepted", notify.getAccepted());
        params.put("code", notify.getCode());
        params.put("description", notify.getDescription());
        params.put("call_wait", notify.getCallWait());
        int couponId = VoiceSessionState.getCouponCount();
        // The value from getCouponCount is sent as coupon_id only when accepted equals "1" and the
        // value is not 0.
        if ("1".equals(notify.getAccepted()) && couponId != 0) {
            params.put("coupon_id", couponId);
        }
        HTTP_REQUEST.CALL_SUCC_NOTIFY.execute(params, null);
    }
}
