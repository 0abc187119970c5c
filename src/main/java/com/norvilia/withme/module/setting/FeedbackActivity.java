/*
 * Feedback screen with a back action that hosts an UmengFeedbackFragment in its frame container
 * and passes it the current user's profile from UserStore and the app launch time as string
 * arguments.
 */
package com.norvilia.withme.module.setting;

import android.os.Bundle;

import com.dalriria.umeng.library.UmengFeedbackFragment;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.utils.ActivityUtils;
import com.norvilia.withme.utils.StringUtil;

public class FeedbackActivity extends BaseBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_view);
		ActivityUtils.prepareActivity(this);
		// Only the back icon is shown in the bar.
		setIconsVisible(new Integer[] { R.id.action_back });
		setTitle("意见反馈");
		UmengFeedbackFragment umengFeedback = new UmengFeedbackFragment();
		Bundle bundle = new Bundle();
		// A blank avatar, whether null or whitespace, as StringUtil.isBlank decides, falls back to
		// a fixed drawable URI so the fragment always gets an avatar value.
		if (!StringUtil.isBlank(UserStore.getAvatar())) {
			bundle.putString("avatar", UserStore.getAvatar());
		} else {
			bundle.putString("avatar", "drawable://2130837728");
		}
		bundle.putString("phone", UserStore.getMobile());
		bundle.putString("uid", UserStore.getUserId());
		bundle.putString("nickname", UserStore.getNickName());
		bundle.putString("city", UserStore.getAddress());
		bundle.putString("lunchTime", String.valueOf(AppInitializer.launchTime));
		// Arguments must be set before the fragment is committed.
		umengFeedback.setArguments(bundle);
		// replace swaps out any fragment already in the container, such as one restored after
		// recreation, instead of stacking a second one.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, umengFeedback).commit();
	}

}
