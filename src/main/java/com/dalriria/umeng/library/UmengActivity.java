/*
 * Activity base that opens and closes a Umeng analytics session on each resume and pause, always
 * after the framework's own lifecycle work.
 */
package com.dalriria.umeng.library;

import android.app.Activity;

import com.dalriria.uikit.AnalyticsSwitch;
import com.umeng.analytics.MobclickAgent;

/**
 * Same session reporting as UmengFragmentActivity, for plain Activity hosts.
 */
public class UmengActivity extends Activity {
	@Override
	public void onResume() {
		super.onResume();
		if (!AnalyticsSwitch.disabled) MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!AnalyticsSwitch.disabled) MobclickAgent.onPause(this);
	}
}
