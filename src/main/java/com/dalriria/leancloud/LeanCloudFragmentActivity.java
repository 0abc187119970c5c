/*
 * Support fragment activity that reports resume and pause to AVAnalytics unless
 * AnalyticsSwitch.disabled is set.
 */
package com.dalriria.leancloud;

import android.support.v4.app.FragmentActivity;

import com.avos.avoscloud.AVAnalytics;
import com.dalriria.uikit.AnalyticsSwitch;

public class LeanCloudFragmentActivity extends FragmentActivity {
	@Override
	public void onResume() {
		super.onResume();
		if (!AnalyticsSwitch.disabled) AVAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must mirror onResume so every reported resume has a matching pause.
		if (!AnalyticsSwitch.disabled) AVAnalytics.onPause(this);
	}
}
