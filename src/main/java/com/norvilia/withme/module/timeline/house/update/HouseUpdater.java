/*
 * Sends a house settings update to the server and stores the returned house locally. updateHouse
 * reports missing arguments and no network straight to the caller's callback without sending
 * anything. Otherwise it shows a loading dialog, builds the request from the House and the
 * friend's User, and wraps the caller's callback so that toasts, dialog dismissal and local saving
 * happen before each result is passed on.
 */
package com.norvilia.withme.module.timeline.house.update;

import android.app.Activity;

import com.dalriria.util.ResourceUtils;
import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.handler.IncrementHandler;
import com.norvilia.withme.handler.model.UHouse;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class HouseUpdater {

    public static void updateHouse(final Activity activity, House house, User user, final EmptyHttpCallback callback){
        // Either argument null ends the call with error code 0 before any dialog appears. The
        // callback may itself be null throughout.
        if(user == null || house == null){
            if (callback != null) callback.onError(0,"house is null");
            return;
        }
        // When offline, the user sees a toast and the callback gets error code 0, again without a
        // request.
        if (!NetWorkUtil.isNetworkConnected(activity)) {
            ToastUtil.showRes(R.string.request_net_error);
            if (callback != null) callback.onError(0,"request net error");
            return;
        }
        LoadingDialog.showLoading(activity, ResourceUtils.getString(R.string.updating), false);
        Params params = new Params();
        params.put("uid", UserStore.getUserId());
        params.put("house_id", house.getHouse_id());
        params.put("friend_uid", house.getFriend_uid());
        params.put("house_name", house.getHouse_name());
        params.put("house_photo", house.getHouse_background());
        // comment_show_status is always sent as 1, whatever the house holds.
        params.put("comment_show_status", 1);
        params.put("screen_lock_status", house.getScreen_lock_status().intValue());
        params.put("mobile_hide", house.getCurrent_uid_mobile_hide_status().intValue());
        // The boolean hide flag is sent as 1 or 0.
        params.put("house_hide", house.isHide() ? 1 : 0);
        // The friend's remark comes from the User argument, not from the House.
        params.put("friend_remark", user.getRemark());
        HTTP_REQUEST.HOUSE_UPDATE.execute(params, new EmptyHttpCallback() {
            @Override
            public void onFinish() {
                // The loading dialog is dismissed here, before the caller's own onFinish runs.
                LoadingDialog.dismissLoading();
                if (callback != null) callback.onFinish();
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                ToastUtil.showText(errorMsg);
                if (callback != null) callback.onError(statusCode, errorMsg);
            }

            @Override
            public void onSuccess(JSONObject response) {
                ToastUtil.showRes(R.string.update_success);
                // The wrapped response is parsed into a UHouse and saved through IncrementHandler
                // before the caller's onSuccess, so the local store already holds the update when
                // the caller is notified.
                UHouse uHouse = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<UHouse>() {});
                new IncrementHandler(activity).saveHouse(uHouse);
                if (callback != null) callback.onSuccess(response);
            }
        });
    }
}
