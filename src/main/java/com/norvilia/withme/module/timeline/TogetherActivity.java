/*
 * Opens the shared space with one friend, hosting TogetherFragment and handing it the launch
 * extras unchanged. Callers either supply a HouseType, which also carries node messages, or just a
 * friend uid, which is first resolved to a house through HouseDao. Both paths look the friend up
 * in FriendDao and pass it as a parcelable WMContacts.
 */
package com.norvilia.withme.module.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.norvilia.withme.R;
import com.norvilia.withme.android.Friend;
import com.norvilia.withme.android.House;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.db.FriendDao;
import com.norvilia.withme.db.HouseDao;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.model.HouseType;
import com.norvilia.withme.model.WMContacts;

import java.io.Serializable;

public class TogetherActivity extends BaseActivity {

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if a TogetherActivity is already in the task, the
     * activities above it are cleared instead of another copy being stacked.
     */
    public static void start(final Activity activity, HouseType houseType) {
        Intent intent = new Intent(activity, TogetherActivity.class);
        final Friend friend = FriendDao.getInstance(activity).getFriend(houseType.friendUid);
        intent.putExtra("house_id", houseType.houseId);
        intent.putExtra("friend", (Parcelable) new WMContacts(friend));
        intent.putExtra("nodeMsgs", (Serializable) houseType.nodeMsgs);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void startByFriendUid(Activity activity, String uid) {
        House houseInfo = HouseDao.getInstance(activity).getHouseByFriendUid(uid);
        // Without a house for this uid, nothing is started and a toast asks the user to create one
        // first.
        if(houseInfo == null) {
            ToastUtil.showText("请先新建与TA的空间");
        } else {
            startWithIds(activity, houseInfo.getHouseId(), uid);
        }
    }

    /**
     * Puts the same extras as start except nodeMsgs, so on this path the fragment's arguments hold
     * no message list.
     */
    private static void startWithIds(Activity activity, String houseId, String friendUid) {
        Intent intent = new Intent(activity, TogetherActivity.class);
        final Friend friend = FriendDao.getInstance(activity).getFriend(friendUid);
        intent.putExtra("house_id", houseId);
        intent.putExtra("friend", (Parcelable) new WMContacts(friend));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }


    protected TogetherFragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        setupWindow();
        fragment = new TogetherFragment();
        // All launch extras, including house_id, friend and nodeMsgs when present, become the
        // fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        this.getSupportFragmentManager().a()
                .b(R.id.fragment_container, fragment).b();
        attachFragment(fragment);
    }
}
