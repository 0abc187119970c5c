/*
 * Shows the angel's coupons after refreshing the voice account from the server. A valid response
 * is saved into AngelStore, and the coupons are then read back from the store. On any error, or on
 * a response that fails the checks, the coupons already cached in AngelStore are shown instead.
 * The status layout serves as the list's empty view, showing a loading state while the request
 * runs and being hidden when it finishes.
 */
package com.norvilia.withme.module.telchat.person;

import android.os.Bundle;

import com.dalriria.util.ResourceUtils;
import com.dalriria.uikit.feature.features.pullrefresh.gesture.SmoothPullBuilder;
import com.dalriria.uikit.view.FeatureListView;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.model.VoiceCoupon;
import com.norvilia.withme.module.telchat.person.adapter.CouponListAdapter;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class CouponActivity extends BaseBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        setTitle(R.string.coupon);
        setIconsVisible(R.id.action_back);
        initViews();
    }

    /**
     * This field and couponAdapter are assigned in initViews, and loadCoupons and its callbacks
     * depend on both being set first.
     */
    FeatureListView featureListView;

    CouponListAdapter couponAdapter;

    private void initViews() {
        featureListView = findViewTyped(android.R.id.list);
        couponAdapter = new CouponListAdapter(this);
        featureListView.addFeature(new SmoothPullBuilder(this));
        // The empty view must be attached before loadCoupons runs, because that method shows the
        // loading state through getEmptyView.
        featureListView.setEmptyView(findViewTyped(R.id.status_layout));
        featureListView.setAdapter(couponAdapter);
        loadCoupons();
    }

    private void loadCoupons() {
        ViewStateUtils.showLoadingState(featureListView.getEmptyView());
        TelChatApi.retrieveVoiceAngel(AngelStore.getUid(), new EmptyHttpCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                VoiceAngel angel = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<VoiceAngel>() {
                });
                // A response is rejected if it has no angel, a blank accid, or a uid different
                // from the stored one, so another account's data never overwrites the local store.
                if (angel == null || StringUtil.isBlank(angel.getAccid())
                        || !AngelStore.getUid().equals(angel.getUid())) {
                    // This calls the callback's own onError, which ignores the message, shows the
                    // network toast and falls back to the cached coupons.
                    onError(-1, ResourceUtils.getString(R.string.get_voice_account_fail));
                    return;
                }

                /** 本地数据也更新 **/
                AngelStore.saveVoiceAngel(angel, new Runnable() {
                    @Override
                    public void run() {
                        // The coupons are read back from the store inside the runnable given to
                        // saveVoiceAngel, rather than taken from the response here.
                        List<VoiceCoupon> coupons = AngelStore.getCoupons();
                        // A null or empty list leaves the adapter untouched, so it keeps whatever
                        // it already held.
                        if (coupons != null && coupons.size() > 0) {
                            couponAdapter.loadCoupons(coupons);
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                ViewStateUtils.hideView(featureListView.getEmptyView());
            }

            @Override
            public void onError(int statusCode, String message) {
                ToastUtil.showRes(R.string.network_is_not_available);
                // This is the same fallback used when the fetched angel fails validation.
                List<VoiceCoupon> coupons = AngelStore.getCoupons();
                if (coupons != null && coupons.size() > 0) {
                    couponAdapter.loadCoupons(coupons);
                }
            }
        });
    }
}
