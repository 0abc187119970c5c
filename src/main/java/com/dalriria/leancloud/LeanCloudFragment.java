/*
 * Support fragment that reports a start on resume and an end on pause to AVAnalytics, unless
 * AnalyticsSwitch.disabled is set.
 */
package com.dalriria.leancloud;

import android.support.v4.app.Fragment;

import com.avos.avoscloud.AVAnalytics;
import com.dalriria.uikit.AnalyticsSwitch;

public class LeanCloudFragment extends Fragment {
	@Override
	public void onResume() {
		super.onResume();
		// getClass() gives the concrete subclass, so each fragment type is tracked under its own
		// name, and start and end use the same name.
		if (!AnalyticsSwitch.disabled) AVAnalytics.onFragmentStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!AnalyticsSwitch.disabled) AVAnalytics.onFragmentEnd(getClass().getSimpleName());
	}
}
