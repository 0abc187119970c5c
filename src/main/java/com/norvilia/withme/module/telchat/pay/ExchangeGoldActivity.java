/*
 * Screen that exchanges part of the available balance for gold. The tip always shows the available
 * amount from `AngelStore`, truncated to an integer: gray by default, red after a rejected
 * attempt. A tap on the button runs the checks and passes the raw input text to
 * `TelChatApi.exchangeCharge`. `onResume` and `onPause` show and hide the keyboard for the single
 * input.
 */
package com.norvilia.withme.module.telchat.pay;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.WMEditText;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.ToastUtil;

public class ExchangeGoldActivity extends BaseBarActivity {
	WMTextView exchangeButton;
	WMEditText goldInput;
	WMTextView exchangeTipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_exchange_gold_view);
		setIconsVisible(R.id.action_back);
		setTitle(R.string.exchange_gold_title);
		
		initViews();
	}
	
	private void initViews() {
		goldInput = (WMEditText) findViewTyped(R.id.money_number);
		exchangeButton = (WMTextView) findViewTyped(R.id.sure_exchange);
		exchangeTipView = (WMTextView) findViewTyped(R.id.exchange_tip);
		
		// `intValue` truncates the parsed balance, so "99.9" is shown as 99.
		exchangeTipView.setText(String.format(getString(R.string.exchange_overstep), Float.valueOf(AngelStore.getAvailableRmb()).intValue()));
		goldInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit restores the gray default tip, clearing the red error set after a
				// rejected tap.
				exchangeTipView.setText(String.format(getString(R.string.exchange_overstep), Float.valueOf(AngelStore.getAvailableRmb()).intValue()));
				exchangeTipView.setTextColor(ResourceUtils.getColor(R.color.app_gray_m));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		exchangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: empty, zero, over the limit, then the exchange. Here,
				// as in canExchange, the input is compared as a float.
				if (StringUtil.isEmptyCs(goldInput.getText())) {
					ToastUtil.showRes(R.string.input_number_cannot_empty);
				} else if (Float.valueOf(goldInput.getText().toString()) == 0) {
					ToastUtil.showRes(R.string.input_number_cannot_zero);
				} else if (!canExchange()) {
					// The limit shown here uses the same truncated balance as the default tip.
					exchangeTipView.setText(String.format(getString(R.string.error_exchange_overstep), Float.valueOf(AngelStore.getAvailableRmb()).intValue()));
					exchangeTipView.setTextColor(ResourceUtils.getColor(R.color.red_alpha_fa));
				} else {
					// The raw text is passed on, not the parsed number, so "010" is sent exactly
					// as typed.
					TelChatApi.exchangeCharge(ExchangeGoldActivity.this, goldInput.getText().toString());
				}
			}
		});
	}
	
	/**
	 * Equal amounts are allowed: an available "50" and an input of "50" return true.
	 */
	private boolean canExchange() {
		return !StringUtil.isEmptyCs(goldInput.getText().toString()) 
				&& Float.valueOf(AngelStore.getAvailableRmb()) >= Float.valueOf(goldInput.getText().toString());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Caret to the end, focus, then the keyboard after 100 ms, matching the withdrawal screen.
		goldInput.setSelection(goldInput.length());
		goldInput.requestFocus();
		postDelayedIfAlive(new Runnable() {
			@Override
			public void run() {
				KeyboardUtils.showKeyboard(goldInput);
			}
		}, 100L);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		KeyboardUtils.hideKeyboard(goldInput);
	}
}
