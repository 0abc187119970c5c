/*
 * Lists the user's recharge trades: one request with user_trade_type 1 fills a CashRecordAdapter.
 * The status layout doubles as the list's empty view. It moves from loading to hidden on success,
 * or to a tap-to-retry prompt on error. Retrying re-enters loadRecords, so a failed request can be
 * repeated any number of times from the same screen.
 */
package com.norvilia.withme.module.telchat.pay;

import android.os.Bundle;
import android.view.View;

import com.dalriria.uikit.feature.features.pullrefresh.gesture.SmoothPullBuilder;
import com.dalriria.uikit.view.FeatureListView;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.module.telchat.model.CashRecordDetail;
import com.norvilia.withme.module.telchat.pay.adapter.CashRecordAdapter;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 充值记录Activity
 */
public class RechargeRecordHistoryActivity extends BaseBarActivity {
    FeatureListView   listView;
    CashRecordAdapter adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_recharge_record_list);
        setIconsVisible(new Integer[]{R.id.action_back});
        setTitle(R.string.recharge_record);
        initViews();
    }

    private void initViews() {
        listView = (FeatureListView) findViewTyped(android.R.id.list);
        adapter = new CashRecordAdapter(this);
        listView.addFeature(new SmoothPullBuilder(getBaseActivity()));
        listView.setAdapter(adapter);
        // loadRecords reads the empty view, so it must be set here before the request starts.
        listView.setEmptyView(findViewById(R.id.status_layout));
        loadRecords();
    }

    private void loadRecords() {
        ViewStateUtils.showLoadingState(listView.getEmptyView());
        Params params = new Params();
        // user_trade_type 1 filters the shared trade endpoint for this screen;
        // WithdrawalsRecordHistoryActivity sends "3;4" to the same endpoint.
        params.put("user_trade_type", 1);
        ViewStateUtils.showLoadingState(listView.getEmptyView());
        HTTP_REQUEST.USER_TRADE_RETRIEVE.execute(params, new ResponseCallback() {
            @Override public void onFinish() {
            }

            @Override public void onSuccess(JSONObject response) {
                if (!isDestroyedOrFinishing()) {
                    // The empty view is hidden before parsing, so a null or empty result leaves a
                    // blank list with no status message.
                    ViewStateUtils.hideView(listView.getEmptyView());
                    List<CashRecordDetail> records = ResponseParser.parseCashRecordDetails(response.toString());
                    // Only a non-empty parse replaces the adapter's records; otherwise the earlier
                    // rows stay.
                    if (records != null && records.size() > 0) {
                        adapter.setRecords(records);
                    }
                }
            }

            @Override public void onError(int status, String content) {
                // A fixed network message is shown instead of the server's content, followed by
                // the retry prompt.
                ToastUtil.showRes(R.string.network_is_not_available);
                showRetryPrompt();
            }
        });
    }

    /**
     * Turns the status layout into a tappable retry message. Each tap starts loadRecords again,
     * which puts the layout back into its loading state.
     */
    private void showRetryPrompt() {
        ViewStateUtils.showEmptyState(listView.getEmptyView());
        ViewStateUtils.setEmptyText(listView.getEmptyView(), getString(R.string.no_data_retry));
        ViewStateUtils.setEmptyClickListener(listView.getEmptyView(), new View.OnClickListener() {
            @Override public void onClick(View v) {
                loadRecords();
            }
        });
    }
}
