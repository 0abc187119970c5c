/*
 * Hosts a TimeTravelFragment in the single container layout, passes it the launching intent's
 * extras as arguments, and registers it with BaseActivity as the current fragment.
 */
package com.norvilia.withme.module.travel;

import android.os.Bundle;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;

public class TimeTravelActivity extends BaseActivity {
	TimeTravelFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment_container);

		fragment = new TimeTravelFragment();
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(
				R.id.fragment_container, fragment).commitAllowingStateLoss();
		setCurrentFragment(fragment);
    }
}
