/*
 * Shows the user's earned-coin balance above a list of call earning records, with a menu button
 * that opens RemainCashActivity for withdrawal. initViews wires up the list, draws the balance
 * from AngelStore, registers a callback that redraws it, and starts one request for call records.
 * The balance and the record list are filled independently: the balance from the locally stored
 * value, the list from the server response.
 */
package com.norvilia.withme.module.telchat.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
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
import com.norvilia.withme.module.callback.events.AngelCallbacks;
import com.norvilia.withme.module.telchat.model.VoiceCallRecord;
import com.norvilia.withme.module.telchat.pay.adapter.EarnRecordAdapter;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * M币赚取Activity
 */
public class MCoinEarnActivity extends BaseBarActivity {
    /**
     * Balance label; its text is set only when the stored earn value is non-blank, otherwise it
     * keeps the layout's text.
     */
    private TextView        moneyView;
    private EarnRecordAdapter adapter;
    private FeatureListView listView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_earn_view);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setTitle(R.string.mcoin_earn);
        setMenuTextRes(R.string.withdraw, new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), RemainCashActivity.class);
                startActivity(intent);
            }
        });
        initViews();
    }

    private void initViews() {
        moneyView = (TextView) findViewTyped(R.id.money);
        listView = (FeatureListView) findViewTyped(android.R.id.list);
        adapter = new EarnRecordAdapter(this);
        listView.addFeature(new SmoothPullBuilder(getBaseActivity()));
        listView.setAdapter(adapter);
        // The status layout serves as the list's empty view, and ViewStateUtils switches it
        // between loading and hidden states.
        listView.setEmptyView(findViewById(R.id.status_layout));
        // The balance is drawn once from the stored value before the listener is registered; later
        // changes arrive through the callback.
        showBalance();
        registerBalanceListener();
        loadCallRecords();
    }

    private void loadCallRecords() {
        Params params = new Params();
        params.put("bill_type", 2);
        // The empty view stays in its loading state until onSuccess or onError hides it.
        ViewStateUtils.showLoadingState(listView.getEmptyView());
        HTTP_REQUEST.CALL_RECORD_RETRIEVE.execute(params, new ResponseCallback() {
            @Override public void onFinish() {
            }

            @Override public void onSuccess(JSONObject response) {
                // The response may arrive after the activity has closed; skipping the UI work then
                // avoids touching views of a finishing activity.
                if (!isDestroyedOrFinishing()) {
                    ViewStateUtils.hideView(listView.getEmptyView());
                    List<VoiceCallRecord> records = ResponseParser.parseVoiceCallRecords(response.toString());
                    // A null or empty parse leaves the adapter as it was, and because the empty
                    // view was already hidden, the screen shows no placeholder.
                    if (records != null && records.size() > 0) {
                        adapter.setRecords(records);
                    }
                }
            }

            @Override public void onError(int status, String content) {
                // The server's error content is toasted directly and the empty view is hidden;
                // this screen offers no retry.
                ToastUtil.showText(content);
                ViewStateUtils.hideView(listView.getEmptyView());
            }
        });
    }

    private void showBalance() {
        if (!StringUtil.isBlank(AngelStore.getEarnMoney())) {
            SpannableString spannableString = new SpannableString(AngelStore.getEarnMoney());
            // Only the integer part is enlarged. For "128.50", index is 3, so "128" gets 36dp and
            // ".50" keeps the view's own size.
            int index = spannableString.toString().indexOf(".");
            // Without a decimal point the span covers the whole string, e.g. "200" gives index 3.
            if (index == -1) index = spannableString.toString().length();
            // The true flag makes 36 a dip size; INCLUSIVE_EXCLUSIVE means text inserted at the
            // span's start joins it and text at its end does not.
            spannableString.setSpan(new AbsoluteSizeSpan(36, true), 0, index,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            moneyView.setText(spannableString);
        }
    }

    private void registerBalanceListener() {
        AngelCallbacks.create()
                .register(hashCode(), new Runnable() {
                    @Override public void run() {
                        if (!isDestroyedOrFinishing()) {
                            showBalance();
                        }
                    }
                });
    }
}
