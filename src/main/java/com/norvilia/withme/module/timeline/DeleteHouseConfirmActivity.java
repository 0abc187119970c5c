/*
 * Final step of deleting a shared space. The caller passes the space id and the friend's mobile
 * number as extras, and the delete button sends both, together with the user's uid, to the remove
 * endpoint. A loading dialog covers the request. On success the local record is updated and the
 * app returns to HomePageActivity; on error only a toast is shown, so the user stays here and can
 * tap again.
 */
package com.norvilia.withme.module.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.db.HouseDao;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.module.HomePageActivity;
import com.norvilia.withme.store.UserInfo;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

public class DeleteHouseConfirmActivity extends BaseBarActivity {

    private WMTextView deleteButton;

    /**
     * Keeps the extra keys in one place. onCreate reads back the same "house_id" and
     * "friend_mobile" keys, so renaming a key on one side only would make both fields null.
     */
    public static void start(Context context, String houseId, String friend_mobile) {
        Intent intent = new Intent(context, DeleteHouseConfirmActivity.class);
        intent.putExtra("house_id", houseId);
        intent.putExtra("friend_mobile", friend_mobile);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_house_confirm);
        setTitle("清空记录,并删除空间");
        setIconsVisible(R.id.action_back, R.id.action_text_menu);
        houseId = getIntent().getStringExtra("house_id");
        friendMobile = getIntent().getStringExtra("friend_mobile");
        bindViews();
    }

    private void bindViews() {
        deleteButton = (WMTextView) findViewTyped(R.id.delete_house);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDelete();
            }
        });
    }

    final void requestDelete() {
        Params params = new Params();
        params.put("uid", UserInfo.getUid());
        params.put("house_id", houseId);
        params.put("friend_mobile", friendMobile);
        LoadingDialog.showLoading(this, "正在删除空间...");
        HTTP_REQUEST.HOUSE_REMOVE.execute(params, new EmptyHttpCallback() {
            @Override
            public void onFinish() {
                // The dialog is also dismissed in onError and onSuccess, so it closes whichever of
                // these callbacks the HTTP layer invokes.
                LoadingDialog.dismissLoading();
                super.onFinish();
            }

            @Override
            public void onError(int errorNo, String errorMsg) {
                LoadingDialog.dismissLoading();
                ToastUtil.showText("删除失败");
            }

            @Override
            public void onSuccess(JSONObject response) {
                LoadingDialog.dismissLoading();
                ToastUtil.showText("删除成功");
                navigateHome();
            }
        });
    }

    final void navigateHome() {
        // Sets the local database row for this house to state 99 before leaving, so the stored
        // copy changes along with the server-side removal.
        HouseDao.getInstance(this).updateState(houseId, 99);
        Intent intent = new Intent(this, HomePageActivity.class);
        // When a HomePageActivity is already in the task, CLEAR_TOP removes the activities stacked
        // above it, so Back does not return into the deletion flow. finish() also closes this
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private String houseId, friendMobile;

}
