/*
 * Hosts HouseHistoryFragment in the fragment container, binds the upload service, and passes the
 * launching intent's extras, including the "house_id" that HouseFragment puts there, as the
 * fragment's arguments.
 */
package com.norvilia.withme.module.timeline.house;

import android.os.Bundle;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;

public class HouseHistoryActivity extends BaseActivity {

    HouseHistoryFragment historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        bindUploadService();

        historyFragment = new HouseHistoryFragment();
        historyFragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, historyFragment)
                .commit();
        setCurrentFragment(historyFragment);

    }
}
