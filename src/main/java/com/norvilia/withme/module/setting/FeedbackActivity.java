package com.norvilia.withme.module.setting;

import android.os.Bundle;

import com.dalriria.umeng.library.UmengFeedbackFragment;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.AppConfig;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.utils.ActivityUtils;
import com.norvilia.withme.utils.StringUtil;

public class FeedbackActivity extends BaseBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_view);
		ActivityUtils.prepareActivity(this);
		setIconsVisible(new Integer[] { R.id.action_back });
		setTitle("意见反馈");
		UmengFeedbackFragment umengFeedback = new UmengFeedbackFragment();
		Bundle bundle = new Bundle();
		// An empty avatar falls back to a built-in drawable URI, so the fragment always receives
		// an avatar value.
		if (!StringUtil.isBlank(AppConfig.getAvatar())) {
			bundle.putString("avatar", AppConfig.getAvatar());
		} else {
			bundle.putString("avatar", "drawable://2130837728");
		}
		bundle.putString("phone", AppConfig.getPhone());
		bundle.putString("uid", AppConfig.getUid());
		bundle.putString("nickname", AppConfig.getNickname());
		bundle.putString("city", AppConfig.getCity());
		bundle.putString("lunchTime", AppConfig.getLaunchTime());
		// Arguments must be set before the fragment is added, or Fragment.setArguments throws.
		umengFeedback.setArguments(bundle);
		getSupportFragmentManager().a().b(R.id.frame_container, umengFeedback).b();
	}

}
