/*
 * Asks the user for final confirmation and then removes a house shared with a friend. start()
 * packs the house id and the friend uid into the intent, and onCreate reads them back. Tapping the
 * delete button sends a HOUSE_REMOVE request carrying the current user id and both ids. On success
 * the house is closed in the local HouseCache and the app returns to HomePageActivity. On error a
 * failure toast is shown and the screen stays open.
 */
package com.norvilia.withme.module.timeline.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

public class DeleteHouseConfirmActivity extends BaseBarActivity {

    /**
     * The extra keys written here must match the ones read in onCreate; the same ids are later
     * sent to the server unchanged.
     */
    public static void start(Context context, String hid, String fid) {
        Intent starter = new Intent(context, DeleteHouseConfirmActivity.class);
        starter.putExtra("house_id", hid);
        starter.putExtra("friend_uid", fid);
        context.startActivity(starter);
    }

    /**
     * Set once in onCreate from the launching intent, then read by deleteHouse for the request and
     * by navigateHome for the cache update.
     */
    private String houseId, friendUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_house_confirm);
        setLeftTitleRes(R.string.delete_friend_and_house);
        setIconsVisible(R.id.action_back, R.id.action_text_menu);
        houseId = getIntent().getStringExtra("house_id");
        friendUid = getIntent().getStringExtra("friend_uid");
        initView();
    }

    private WMTextView deleteButton;

    private void initView() {
        deleteButton = findViewTyped(R.id.delete_house);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteHouse();
            }
        });
    }

    /**
     * The loading dialog is shown before the request is sent, and each callback below dismisses
     * it.
     */
    private void deleteHouse() {
        Params p = new Params();
        p.put("uid", UserStore.getUserId());
        p.put("house_id", houseId);
        p.put("friend_uid", friendUid);
        LoadingDialog.showLoading(this, getString(R.string.deleting));
        HTTP_REQUEST.HOUSE_REMOVE.execute(p, new EmptyHttpCallback() {
            @Override
            public void onError(int code, String msg) {
                LoadingDialog.dismissLoading();
                ToastUtil.showRes(R.string.delete_fail);
            }

            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
                super.onFinish();
            }

            @Override
            public void onSuccess(JSONObject obj) {
                LoadingDialog.dismissLoading();
                ToastUtil.showRes(R.string.delete_success);
                navigateHome();
            }
        });
    }

    private void navigateHome() {
        // The local cache is only changed after the server reports success, so a failed request
        // leaves the house in HouseCache.
        HouseCache.getInstance(this).closeHouse(houseId, friendUid);
        Intent starter = new Intent(this, HomePageActivity.class);
        // CLEAR_TOP removes the activities above an existing HomePageActivity in the task;
        // finish() also closes this screen when home was not on the stack.
        starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(starter);
        finish();
    }

}
