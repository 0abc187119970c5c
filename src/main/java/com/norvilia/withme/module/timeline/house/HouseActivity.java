/*
 * Hosts HouseFragment for a single house. openHouse resolves a friend uid to a cached House and
 * either shows a toast or hands off to startHouse. startHouse passes the house id as the
 * "house_id" extra with CLEAR_TOP. onCreate binds the upload service, passes all intent extras to
 * the fragment as arguments and registers the fragment as the current one.
 */
package com.norvilia.withme.module.timeline.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvilia.dblib.android.House;
import com.norvilia.withme.R;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.utils.ToastUtil;

public class HouseActivity extends BaseActivity {

    public static void openHouse(Activity context, String fid) {
        // The lookup uses only the local HouseCache; no network request is made here.
        House house = HouseCache.getInstance(context).findByFriendUid(fid);
        // When no house is cached for this friend, only a toast is shown and no activity is
        // launched.
        if (house == null) {
            ToastUtil.showText("请先新建与TA的空间");
        } else {
            startHouse(context, house.getHouse_id());
        }
    }

    public static void startHouse(Activity context, String houseId) {
        Intent starter = new Intent(context, HouseActivity.class);
        starter.putExtra("house_id", houseId);
        // CLEAR_TOP removes the activities above an existing HouseActivity in the task, so opening
        // houses repeatedly does not pile up house screens.
        starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }


    HouseFragment houseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        bindUploadService();

        houseFragment = new HouseFragment();
        // The fragment receives every extra from the intent, including "house_id", as its
        // arguments.
        houseFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, houseFragment).commit();
        setCurrentFragment(houseFragment);
    }

}
