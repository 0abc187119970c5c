/*
 * Withdrawal screen: the user enters an amount and, unless `AngelStore` reports the Alipay details
 * as locked, an account, a name, a mobile number and an SMS code. Requesting a code takes two
 * server calls. A mobile check through `AccountApi` runs first, and only a nonzero `existStatus`
 * leads on to `SECURITY_CODE_GENERATE`. Submitting checks the network, then the amount, then the
 * account fields before calling `TelChatApi.withdraw`. A successful response writes the returned
 * account details back into `AngelStore` and closes the screen. Every finished attempt, success or
 * failure, refreshes the angel data.
 */
package com.norvilia.withme.module.telchat.pay;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMEditText;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.telchat.model.CashRecordDetail;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.ui.view.VerityView;
import com.norvilia.withme.ui.view.callback.ViewCallback;
import com.norvilia.withme.utils.AccountApi;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ValidateUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * These views are bound in `initViews` during `onCreate`, which runs before the `onResume` and
 * `onPause` code that uses `moneyInput`.
 */
public class AlipayCashActivity extends BaseBarActivity {
	WMTextView sureCommitButton;
	WMTextView cashTipView;
	WMEditText moneyInput;
	WMEditText alipayAccountInput;
	WMEditText alipayNameInput;
	WMEditText alipayMobileInput;
	WMEditText alipayValidateInput;
	
	VerityView validateButton;
	ViewGroup validateLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_cash);
		setIconsVisible(R.id.action_back);
		setTitle(R.string.cash_through_alipay);
		
		initViews();
	}
	
	private void initViews() {
		cashTipView = (WMTextView) findViewTyped(R.id.cash_tip);
		moneyInput = (WMEditText) findViewTyped(R.id.money_number);
		sureCommitButton = (WMTextView) findViewTyped(R.id.sure_commit);
		
		alipayAccountInput = (WMEditText) findViewTyped(R.id.input_alipay_account);
		alipayNameInput = (WMEditText) findViewTyped(R.id.input_alipay_name);
		alipayMobileInput = (WMEditText) findViewTyped(R.id.input_alipay_mobile);
		alipayValidateInput = (WMEditText) findViewTyped(R.id.input_alipay_validate);
		validateLayout = (ViewGroup) findViewTyped(R.id.validate_layout);
		validateButton = (VerityView) findViewTyped(R.id.get_alipay_validate);
		// When locked, the stored details are shown read-only and the code row is hidden, so
		// submit sends empty strings for all four account values. When unlocked, the fields are
		// cleared and editable, and the code row is shown.
		if (AngelStore.isAlipayLocked()) {
			alipayAccountInput.setText(AngelStore.getAlipayAccount());
			alipayAccountInput.setEnabled(false);
			alipayNameInput.setText(AngelStore.getAlipayName());
			alipayNameInput.setEnabled(false);
			alipayMobileInput.setText(AngelStore.getAlipayMobile());
			alipayMobileInput.setEnabled(false);
			validateLayout.setVisibility(View.GONE);
		} else {
			alipayAccountInput.setText("");
			alipayAccountInput.setEnabled(true);
			alipayNameInput.setText("");
			alipayNameInput.setEnabled(true);
			alipayMobileInput.setText("");
			alipayMobileInput.setEnabled(true);
			validateLayout.setVisibility(View.VISIBLE);
		}
		
		bindListeners();
	}
	
	private void bindListeners() {
		validateButton.setOnVerityListener(new ViewCallback() {
			@Override
			public boolean isLocked() {
				// The request is asynchronous, so this always returns false right away, and its
				// outcome is reported only through toasts. The `isDestroyedOrFinishing` checks
				// keep both nested callbacks from touching the screen after it has closed. An
				// `existStatus` of 0 shows the invalid-mobile toast and no code is requested.
				AccountApi.sendMobileVerify(alipayMobileInput.getText().toString(), new ToastResponseCallback() {

					@Override
					public void onSuccess(JSONObject response) {
						if (!isDestroyedOrFinishing()) {
							JsonObjectWrapper jsonObject = new JsonObjectWrapper(response);
							int existStatus = jsonObject.getData().getInt("existStatus");
							if (existStatus != 0) {
								Params params = new Params();
								params.put("mobile", alipayMobileInput.getText().toString());
								params.put("nation_code", UserStore.getCountryCodeDisplay());
								HTTP_REQUEST.SECURITY_CODE_GENERATE.execute(params, new ToastResponseCallback() {
									@Override
									public void onSuccess(JSONObject response) {
										if (!isDestroyedOrFinishing()) {
											ToastUtil.showRes(R.string.validate_code_sent);
										}
									}
									@Override
									public void onFinish() {}
								});
							} else {
								ToastUtil.showRes(R.string.mobile_is_invalidate);
							}
						}
					}

					@Override
					public void onFinish() {}
					
				});
				return false;
			}
		});
		validateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone format is checked locally first. An invalid number only shows a toast,
				// and `validateButton.init()` is not reached.
				if (!ValidateUtil.isValidPhone(alipayMobileInput.getText().toString())) {
					ToastUtil.showRes(R.string.mobile_is_invalidate);
				} else {
					validateButton.init();
				}
			}
		});
		
		moneyInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the amount replaces the tip with the gray default text, erasing a
				// red error left by `validateAmount`.
				cashTipView.setText(R.string.cash_cannot_less_50_tip);
				cashTipView.setTextColor(ResourceUtils.getColor(R.color.app_gray_m));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		sureCommitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run cheapest first: connectivity, then the amount, then the account
				// fields. Each failing check returns before the loading dialog appears.
				if (!NetWorkUtil.isNetworkConnected(getBaseActivity())) {
					ToastUtil.showRes(R.string.network_is_not_available);
					return;
				}
				if (!validateAmount()) {
					return;
				}
				// These empty defaults are what `withdraw` receives for the locked case, where the
				// server already holds the details.
				String alipayAccount = "";
				String alipayName = "";
				String alipayMobile = "";
				String alipayValidate = "";
				final String amount = moneyInput.getText().toString();
				if (!AngelStore.isAlipayLocked()) {
					if (!validateAccountInfo()) {
						ToastUtil.showRes(R.string.info_is_not_complete);
						return;
					} else {
						alipayAccount = alipayAccountInput.getText().toString();
						alipayName = alipayNameInput.getText().toString();
						alipayMobile = alipayMobileInput.getText().toString();
						alipayValidate = alipayValidateInput.getText().toString();
					}
				}
				
				// The dialog is dismissed in `onFinish`, which also calls `refreshVoiceAngel`
				// after every attempt.
				LoadingDialog.showLoadingById(getBaseActivity(), R.string.loading);
				TelChatApi.withdraw(AlipayCashActivity.this, amount, alipayAccount, alipayName, alipayMobile, alipayValidate, new ToastResponseCallback() {
					@Override
					public void onSuccess(JSONObject response) {
						EventAgent.logEvent("TEL_CHAT_ANGEL_TIXIAN");
						ToastUtil.showRes(R.string.withdraw_success);
						// The parsed details are saved only if parsing produced an object and its
						// uid matches the stored uid. A mismatched or missing body still shows
						// success and finishes.
						CashRecordDetail detail = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<CashRecordDetail>() {});
						if (detail != null && AngelStore.getUid().equals(detail.getUid())) {
							AngelStore.setAlipayAccount(detail.alipay);
							AngelStore.setAlipayName(detail.realName);
							AngelStore.setAlipayMobile(detail.mobile);
						}
						finish();
					}
					@Override
					public void onError(int errorCode, String errorMsg) {
						// The failure toast is the localized prefix directly followed by the
						// server's message, with nothing in between.
						ToastUtil.showText(ResourceUtils.getString(R.string.withdraw_fail) + errorMsg);
					}
					@Override
					public void onFinish() {
						LoadingDialog.dismissLoading();
						TelChatApi.refreshVoiceAngel();
					}
				});
			}
		});
	}
	
	private boolean validateAccountInfo() {
		return !StringUtil.isEmptyCs(alipayAccountInput.getText().toString())
				&& !StringUtil.isEmptyCs(alipayNameInput.getText().toString())
				&& !StringUtil.isEmptyCs(alipayMobileInput.getText().toString())
				&& !StringUtil.isEmptyCs(alipayValidateInput.getText().toString());
	}
	
	/**
	 * Returns true only when every check passes; each failing branch falls through to the final
	 * false. For example, "30" turns the tip red with the under-50 error. "80" with an available
	 * balance of "60.5" shows the overstep error with 60, because `intValue` truncates. "abc"
	 * shows the same empty-input toast as a blank field.
	 */
	private boolean validateAmount() {
		if (StringUtil.isEmptyCs(moneyInput.getText())) {
			ToastUtil.showRes(R.string.input_number_cannot_empty);
		} else if (!isParsableFloat(moneyInput.getText().toString())) {
			ToastUtil.showRes(R.string.input_number_cannot_empty);
		} else if (Float.valueOf(moneyInput.getText().toString()) < 50) {
			cashTipView.setText(R.string.error_cash_less_50);
			cashTipView.setTextColor(ResourceUtils.getColor(R.color.red_alpha_fa));
		} else if (Float.valueOf(AngelStore.getAvailableRmb()) < Float.valueOf(moneyInput.getText().toString())) {
			cashTipView.setText(String.format(getString(R.string.error_cash_overstep), Float.valueOf(AngelStore.getAvailableRmb()).intValue()));
			cashTipView.setTextColor(ResourceUtils.getColor(R.color.red_alpha_fa));
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * `Float.valueOf` trims surrounding whitespace, so " 80 " counts as parsable, and exponent
	 * forms such as "1e2" are accepted too.
	 */
	private static boolean isParsableFloat(String text) {
		try {
			Float.valueOf(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Puts the caret at the end of the amount and focuses it. The keyboard is then opened 100
		// ms later through `postDelayedIfAlive`, not immediately.
		moneyInput.setSelection(moneyInput.length());
		moneyInput.requestFocus();
		postDelayedIfAlive(new Runnable() {
			@Override
			public void run() {
				KeyboardUtils.showKeyboard(moneyInput);
			}
		}, 100L);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hiding the keyboard on pause keeps it from staying open over whatever screen comes next.
		KeyboardUtils.hideKeyboard(moneyInput);
	}
	
}
