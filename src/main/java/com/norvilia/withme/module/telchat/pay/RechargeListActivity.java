/*
 * Lists recharge cards fetched from the server, with a menu button that opens
 * RechargeRecordHistoryActivity. onCreate builds the list, uses the status layout as its empty
 * view and issues one card request. The response replaces the adapter's cards, and the status
 * layout then moves from loading to its empty state.
 */
package com.norvilia.withme.module.telchat.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalriria.uikit.feature.features.pullrefresh.gesture.SmoothPullBuilder;
import com.dalriria.uikit.view.FeatureListView;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.telchat.pay.adapter.RechargeAdapter;
import com.norvilia.withme.module.telchat.pay.model.Recharge;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 充值列表
 */
public class RechargeListActivity extends BaseBarActivity {

    private FeatureListView listView;
    private RechargeAdapter adapter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_angel_recharge_list_view);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setTitle(R.string.recharge);
        setMenuTextRes(R.string.record, new View.OnClickListener() {
            @Override public void onClick(View view) {
                startActivity(new Intent(RechargeListActivity.this, RechargeRecordHistoryActivity.class));
            }
        });
        listView = (FeatureListView) findViewTyped(android.R.id.list);
        // The empty view must be set before loadRechargeCards runs, because the request reads it
        // back through getEmptyView.
        listView.setEmptyView(findViewById(R.id.status_layout));
        listView.addFeature(new SmoothPullBuilder(getBaseActivity()));
        adapter = new RechargeAdapter(getBaseActivity());
        listView.setAdapter(adapter);
        loadRechargeCards();
    }

    private void loadRechargeCards() {
        ViewStateUtils.showLoadingState(listView.getEmptyView());
        // Sent with empty Params, so the card list request carries no filter.
        HTTP_REQUEST.RECHARGE_CARD_LIST.execute(new Params(), new ToastResponseCallback() {

            @Override public void onFinish() {
            }

            @Override public void onSuccess(JSONObject response) {
                // Skips the UI updates if the activity closed while the request was in flight.
                if (!isDestroyedOrFinishing()) {
                    List<Recharge> recharges = ResponseParser.parseRecharges(response.toString());
                    // The parsed list goes to the adapter unchecked, so a null or empty parse is
                    // passed on as it is.
                    adapter.setRecharges(recharges);
                    // Every successful response switches the status layout from loading to empty
                    // state, whether or not any cards were parsed.
                    ViewStateUtils.showEmptyState(listView.getEmptyView());
                }
            }

            @Override public void onError(int status, String content) {
                // This override shows the server's content as a toast and also takes the status
                // layout out of its loading state.
                ToastUtil.showText(content);
                ViewStateUtils.showEmptyState(listView.getEmptyView());
            }
        });
    }
}
