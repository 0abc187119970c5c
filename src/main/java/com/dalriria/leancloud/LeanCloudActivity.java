/*
 * Plain activity that reports resume and pause to AVAnalytics unless AnalyticsSwitch.disabled is
 * set.
 */
package com.dalriria.leancloud;

import android.app.Activity;

import com.avos.avoscloud.AVAnalytics;
import com.dalriria.uikit.AnalyticsSwitch;

public class LeanCloudActivity extends Activity {
	@Override
	public void onResume() {
		super.onResume();
		// Reported after super so the activity has finished its own resume first.
		if (!AnalyticsSwitch.disabled) AVAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!AnalyticsSwitch.disabled) AVAnalytics.onPause(this);
	}
}
