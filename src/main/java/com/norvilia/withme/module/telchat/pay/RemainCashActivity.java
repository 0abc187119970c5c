/*
 * Shows the withdrawable cash balance and offers two ways to use it: exchanging it to gold through
 * ExchangeGoldActivity or cashing out through AlipayCashActivity. A menu link opens
 * WithdrawalsRecordHistoryActivity. The balance comes from the locally stored available amount; it
 * is drawn once in initViews and redrawn whenever the registered AngelCallbacks callback fires.
 * This screen makes no server request.
 */
package com.norvilia.withme.module.telchat.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.callback.events.AngelCallbacks;
import com.norvilia.withme.utils.StringUtil;

public class RemainCashActivity extends BaseBarActivity {

    private WMTextView balanceView;
    private WMTextView exchangeView;
    private WMTextView alipayView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_remain);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setTitle(R.string.withdraw_remain_title);
        setMenuTextRes(R.string.record, new View.OnClickListener() {

            @Override public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), WithdrawalsRecordHistoryActivity.class);
                startActivity(intent);
            }
        });

        initViews();
    }

    private void initViews() {
        exchangeView = (WMTextView) findViewTyped(R.id.exchange_gold_money);
        alipayView = (WMTextView) findViewTyped(R.id.cash_through_alipay);
        // All three views are looked up before showBalance runs, since it writes to balanceView.
        balanceView = (WMTextView) findViewTyped(R.id.money);
        showBalance();
        registerBalanceListener();
        // Each button starts its screen with a bare Intent that carries no extras.
        exchangeView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(RemainCashActivity.this, ExchangeGoldActivity.class));
            }
        });
        alipayView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(RemainCashActivity.this, AlipayCashActivity.class));
            }
        });
    }

    private void showBalance() {
        // Reads getAvailableRmb(), not the earned-coins value; a blank value leaves the view
        // unchanged.
        if (!StringUtil.isBlank(AngelStore.getAvailableRmb())) {
            SpannableString spannableString = new SpannableString(AngelStore.getAvailableRmb());
            // For "56.80" the dot is at index 2, so "56" is enlarged to 36dp and ".80" keeps the
            // default size.
            int index = spannableString.toString().indexOf(".");
            // A value without a dot, such as "300", is enlarged in full.
            if (index == -1) index = spannableString.toString().length();
            // The true argument marks 36 as dip, so the size scales with screen density.
            spannableString.setSpan(new AbsoluteSizeSpan(36, true), 0, index,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            balanceView.setText(spannableString);
        }
    }

    private void registerBalanceListener() {
        // Registered under this activity's hashCode; the runnable checks that the activity is
        // still alive before touching balanceView.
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
