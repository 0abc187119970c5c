/*
 * Fragment base that reports each fragment as an analytics page, so the page's time matches
 * exactly the time the fragment is resumed, unless AnalyticsSwitch.disabled is set.
 */
package com.dalriria.umeng.library;

import android.support.v4.app.Fragment;

import com.dalriria.uikit.AnalyticsSwitch;
import com.umeng.analytics.MobclickAgent;

public class UmengFragment extends Fragment {
	@Override
	public void onResume() {
		super.onResume();
		// The simple class name names the page, so start and end must use the same name.
		if (!AnalyticsSwitch.disabled) MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		// The name must match the one passed to onPageStart, or the page's time is not closed.
		if (!AnalyticsSwitch.disabled) MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
