/*
 * Same session reporting as UmengActivity for hosts that need the support FragmentActivity, with
 * each Umeng call made after super.
 */
package com.dalriria.umeng.library;

import android.support.v4.app.FragmentActivity;

import com.dalriria.uikit.AnalyticsSwitch;
import com.umeng.analytics.MobclickAgent;

/**
 * Reports page sessions to Umeng analytics unless AnalyticsSwitch.disabled is set.
 */
public class UmengFragmentActivity extends FragmentActivity {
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
