/*
 * Lists the user's withdrawal trades with a total of their amounts. loadRecords requests trades
 * with user_trade_type "3;4", fills the adapter and sets the total label from sumWithdrawn. On
 * error the status layout becomes a tap-to-retry prompt that calls loadRecords again. The total is
 * held in the totalAmount field, which sumWithdrawn adds to and the label reads.
 */
package com.norvilia.withme.module.telchat.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalriria.uikit.feature.features.pullrefresh.gesture.SmoothPullBuilder;
import com.dalriria.uikit.view.FeatureListView;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.module.telchat.model.CashRecordDetail;
import com.norvilia.withme.module.telchat.pay.adapter.WithdrawRecordAdapter;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 提现记录Activity
 */
public class WithdrawalsRecordHistoryActivity extends BaseBarActivity {
    FeatureListView   listView;
    WithdrawRecordAdapter adapter;
    TextView totalView;
    /**
     * Accumulated by sumWithdrawn. It starts at 0 and is not reset in loadRecords; only the label
     * is reset there.
     */
    float totalAmount = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_record_list);
        setIconsVisible(new Integer[]{R.id.action_back});
        setTitle(R.string.withdrawals_record);
        initViews();
    }

    private void initViews() {
        listView = (FeatureListView) findViewTyped(android.R.id.list);
        adapter = new WithdrawRecordAdapter(this);
        listView.addFeature(new SmoothPullBuilder(getBaseActivity()));
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.status_layout));
        // Must be found before loadRecords, which writes the initial total into it.
        totalView = (TextView) findViewTyped(R.id.total_withdraw);
        loadRecords();
    }

    private void loadRecords() {
        ViewStateUtils.showLoadingState(listView.getEmptyView());
        Params params = new Params();
        // Two trade types joined with ';' in one string value, unlike the integer 1 used for
        // recharge history.
        params.put("user_trade_type", "3;4");
        // The label shows 0 until a non-empty response replaces it, so an empty or failed load
        // leaves 0 on screen.
        totalView.setText(getString(R.string.total_withdraw) + "0");
        HTTP_REQUEST.USER_TRADE_RETRIEVE.execute(params, new ResponseCallback() {
            @Override public void onFinish() {
            }

            @Override public void onSuccess(JSONObject response) {
                if (!isDestroyedOrFinishing()) {
                    ViewStateUtils.hideView(listView.getEmptyView());
                    List<CashRecordDetail> records = ResponseParser.parseCashRecordDetails(response.toString());
                    if (records != null && records.size() > 0) {
                        adapter.setRecords(records);
                        // Example: prices "10.5" and "20" add 30.5 to totalAmount, shown as the
                        // total_withdraw text followed by "30.5".
                        totalAmount = sumWithdrawn(records);
                        totalView.setText(getString(R.string.total_withdraw) + String.valueOf(totalAmount));
                    }
                }
            }

            @Override public void onError(int status, String content) {
                ToastUtil.showRes(R.string.network_is_not_available);
                showRetryPrompt();
            }
        });
    }

    /**
     * Parses each record's price string with Float.valueOf and adds it to the field. A non-numeric
     * price throws NumberFormatException, and float addition can show rounding digits in the
     * displayed total.
     */
    private float sumWithdrawn(List<CashRecordDetail> records) {
        for (CashRecordDetail record : records) {
            totalAmount += Float.valueOf(record.getPrice());
        }
        return totalAmount;
    }

    /**
     * Same retry prompt as the recharge history. Each tap reruns loadRecords, which first resets
     * the label to 0.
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
