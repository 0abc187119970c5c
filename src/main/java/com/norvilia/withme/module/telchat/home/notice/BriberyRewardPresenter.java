/*
 * Fetches reward and coupon offers one second after creation and queues those the current user may
 * see in VoiceSessionState. It then shows the first queued offer in a centered popup. Drawing an
 * offer calls the server, shows a toast for success or failure, refreshes account data and closes
 * the popup; closing it only logs an event. The activity is held through a SoftReference, and it
 * is checked before the popup is built.
 */
package com.norvilia.withme.module.telchat.home.notice;

import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.CouponConfig;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common2.VoiceSessionState;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.module.telchat.home.popup.BriberyMoneyPopup;
import com.norvilia.withme.module.telchat.model.BriberyMoney;
import com.norvilia.withme.module.telchat.model.BriberyMoneyWrapper;
import com.norvilia.withme.module.telchat.model.CouponType;
import com.norvilia.withme.module.telchat.model.VoiceCoupon;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.utils.ListUtils;
import com.norvilia.withme.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.SoftReference;
import java.util.List;

import org.json.JSONObject;

public class BriberyRewardPresenter {

    /**
     * Soft reference, so the presenter does not by itself keep the activity in memory.
     */
    private SoftReference<BaseActivity> activityRef;

    public BriberyRewardPresenter(BaseActivity activity) {
        this.activityRef = new SoftReference<>(activity);
    }


    /**
     * The reference is read at once to post the delayed task, so this must be called while the
     * activity exists; TelChatActivity calls it from onCreate.
     */
    public void loadRewards() {

        activityRef.get().postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                TelChatApi.retrieveAngelReward(new EmptyHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        BriberyMoney briberyMoney = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<BriberyMoney>() {
                        });
                        // The response is parsed twice: once as a single reward and once as a
                        // coupon list. An item is queued only if its status is 1 and CouponConfig
                        // enables its activity type for the current user id.
                        if (briberyMoney != null && briberyMoney.getStatus() == 1 && CouponConfig.isEnabled(new CouponType(UserStore.getUserId(), briberyMoney.getActivityType()))) {
                            VoiceSessionState.addBriberyMoney(briberyMoney.wrapper());
                        }
                        List<VoiceCoupon> coupons = ResponseParser.parseVoiceCoupons(response.toString());
                        if (!ListUtils.isEmpty(coupons)) {
                            for (VoiceCoupon coupon : coupons) {
                                if (coupon.getStatus() == 1 && CouponConfig.isEnabled(new CouponType(UserStore.getUserId(), coupon.getActivityType()))) {
                                    VoiceSessionState.addBriberyMoney(coupon.wrapper());
                                }
                            }
                        }
                        // Runs even when nothing new was queued, so an item queued earlier in the
                        // session is still shown.
                        showPendingReward();
                    }
                });
            }
        }, 1000L);

    }


    /**
     * *********************************活动 and 卡券******************************************
     */


    private void showPendingReward() {
        if(activityRef.get() != null){
            List<BriberyMoneyWrapper> list = VoiceSessionState.getBriberyMoneys();
            if (!ListUtils.isEmpty(list)) {
                BriberyMoneyWrapper wrapper = list.get(0);
                if (wrapper != null) {
                    final BriberyMoneyPopup popup = new BriberyMoneyPopup(activityRef.get(), wrapper);
                    popup.setListener(new BriberyMoneyPopup.BriberyActionListener() {
                        @Override
                        public void onDraw(final BriberyMoneyWrapper wrapper, View anchorView) {
                            EventAgent.logEvent("TEL_CHAT_REWARD_RECEIVER");
                            LoadingDialog.showLoadingById(activityRef.get(), R.string.drawing);
                            // The draw request is identified only by the wrapper's type.
                            TelChatApi.drawAngelReward(wrapper.getType(), new EmptyHttpCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    ToastUtil.showRes(R.string.draw_success);
                                    TelChatApi.refreshVoiceAngel();
                                }

                                @Override
                                public void onFinish() {
                                    LoadingDialog.dismissLoading();
                                    if (popup.isShowing()) {
                                        popup.dismiss();
                                    }
                                }

                                @Override
                                public void onError(int code, String message) {
                                    ToastUtil.showRes(R.string.draw_fail);
                                }
                            });
                        }

                        @Override
                        public void onClose(BriberyMoneyWrapper wrapper, View anchorView) {
                            EventAgent.logEvent("TEL_CHAT_REWARD_GIVE_UP");
                        }
                    });
                    popup.showCenter();
                    VoiceSessionState.removeBriberyMoney(wrapper.getType());
                }
            }
        }
    }


}
