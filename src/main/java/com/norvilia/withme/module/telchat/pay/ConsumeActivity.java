/*
 * Balance and consumption screen: it shows the remaining money from `AngelStore`, with the integer
 * part enlarged, above a pull-to-refresh list of call records. The records are fetched once with
 * `bill_type` 1 from `CALL_RECORD_RETRIEVE` and handed to `ConsumeRecordAdapter`. A callback
 * registered with `AngelCallbacks` redraws the balance whenever it fires, and the menu button
 * opens `RechargeListActivity`.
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
import com.norvilia.withme.module.telchat.pay.adapter.ConsumeRecordAdapter;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.List;

import org.json.JSONObject;

public class ConsumeActivity extends BaseBarActivity {
	
	private TextView balanceView;
	private FeatureListView recordList;
	private ConsumeRecordAdapter recordAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_akuma_consume_view);
		setIconsVisible(R.id.action_back, R.id.action_text_menu);
		setTitle(R.string.angel_recharge_left_title);
		setMenuTextRes(R.string.recharge, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseActivity(), RechargeListActivity.class);
				startActivity(intent);
			}
		});
		
		initViews();
	}
	
	private void initViews() {
		balanceView = (TextView) findViewTyped(R.id.money);
		
		recordList = (FeatureListView) findViewTyped(android.R.id.list);
		recordAdapter = new ConsumeRecordAdapter(this);
		recordList.addFeature(new SmoothPullBuilder(getBaseActivity()));
		recordList.setAdapter(recordAdapter);
		// The status layout doubles as the empty view and as the loading indicator that
		// `loadRecords` shows and hides.
		recordList.setEmptyView(findViewById(R.id.status_layout));
		
		showBalance();
		observeBalance();

		loadRecords();
	}
	
	private void loadRecords() {
		Params params = new Params();
		params.put("bill_type", 1);
		// The loading state is cleared in both `onSuccess` and `onError`; `onFinish` does nothing.
		ViewStateUtils.showLoadingState(recordList.getEmptyView());
		HTTP_REQUEST.CALL_RECORD_RETRIEVE.execute(params, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				if (!isDestroyedOrFinishing()) {
					ViewStateUtils.hideView(recordList.getEmptyView());
					List<VoiceCallRecord> records = ResponseParser.parseVoiceCallRecords(response.toString());
					// A null or empty result leaves the adapter as it was, so earlier records are
					// not cleared.
					if (records != null && records.size() > 0) {
						recordAdapter.setRecords(records);
					}
				}
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				ToastUtil.showText(errorMsg);
				ViewStateUtils.hideView(recordList.getEmptyView());
			}
		});
	}
	
	private void showBalance() {
		// A blank stored balance leaves the view's current text unchanged. For "128.50" the dot is
		// at index 3, so "128" is drawn at 36 dip. For "200" there is no dot, so the whole string
		// is enlarged.
		if (!StringUtil.isBlank(AngelStore.getRemainMoney())) {
			SpannableString text = new SpannableString(AngelStore.getRemainMoney());
			int indexOf = text.toString().indexOf(".");
			if (indexOf == -1) {
				indexOf = text.toString().length();
			}
			// enlarge the integer part of the balance
			text.setSpan(new AbsoluteSizeSpan(36, true), 0, indexOf, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			balanceView.setText(text);
		}
	}
	
	private void observeBalance() {
		// Each instance registers under its own `hashCode`. The guard skips redrawing once the
		// screen is finishing or destroyed.
		AngelCallbacks.create().register(hashCode(), new Runnable() {
			@Override
			public void run() {
				if (!isDestroyedOrFinishing()) {
					showBalance();
				}
			}
		});
	}
	
}
