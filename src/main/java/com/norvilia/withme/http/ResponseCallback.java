/*
 * Turns OkHttp results into app-level callbacks. HTTP errors and bodies that are not JSON objects
 * become onError. A JSON "status" other than 200 becomes onError followed by onStatusData, while
 * status 200 or a body with no "status" becomes onSuccess. onFinish is dispatched before each of
 * these outcomes. Every dispatch helper posts to the main looper when callOnMainThread is set and
 * the current thread is not the main thread, and otherwise calls inline; posts go to one looper in
 * order, so the sequence is kept.
 */
package com.norvilia.withme.http;

import android.os.Handler;
import android.os.Looper;

import com.dalriria.util.ResourceUtils;
import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.utils.LoginRedirect;
import com.norvilia.withme.utils.ToastUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseCallback implements Callback {

    /**
     * Set by HttpClient before each request, so a callback object reused across calls keeps
     * whichever value was set last.
     */
    private boolean callOnMainThread = true;

    /**
     * 处理接口返回的数据
     */
    public void onStatusData(int status, JSONObject jsonObject) {

    }

    /**
     * 设置是否回调在主线程
     */
    public void setCallOnMainThread(boolean callOnMainThread) {
        this.callOnMainThread = callOnMainThread;
    }

    /**
     * 请求成功
     *
     * @param json JSON内容
     */
    public abstract void onSuccess(JSONObject json);

    /**
     * @param code 错误码
     * @param msg  错误信息
     */
    public abstract void onError(int code, String msg);

    /**
     * 请求执行完毕后回调
     */

    public abstract void onFinish();

    private void dispatchSuccess(final JSONObject json) {
        // Compares loopers to tell whether this thread is the main one; posting needs a Handler
        // bound to the main looper, because a worker thread has none of its own.
        if (callOnMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(json);
                }
            });
        } else {
            onSuccess(json);
        }
    }

    private void dispatchError(final int code, final String msg) {
        if (callOnMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(code, msg);
                }
            });
        } else {
            onError(code, msg);
        }
    }

    private void dispatchFinish() {
        if (callOnMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFinish();
                }
            });
        } else {
            onFinish();
        }
    }

    private void dispatchStatus(final int code, final JSONObject json) {
        if (callOnMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onStatusData(code, json);
                }
            });
        } else {
            onStatusData(code, json);
        }
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // Code -1 stands for any transport failure, such as no connection or a timeout, with a
        // fixed localized message.
        dispatchFinish();
        dispatchError(-1, ResourceUtils.getString(R.string.network_is_not_available));
    }

    @Override
    public void onResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            dispatchFinish();
            // A non-2xx HTTP status is passed on as the error code, with the response's reason
            // phrase as the message.
            dispatchError(response.code(), response.message());
            return;
        }

        // string() reads the whole body into memory; an IOException here leaves onResponse without
        // any dispatch.
        String s = response.body().string();
        Logger.log("http", "onSuccess :" + s);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(s);
        } catch (JSONException e) {
            dispatchFinish();
            // Code -2 marks a body that could not be parsed as a JSON object.
            dispatchError(-2, ResourceUtils.getString(R.string.server_exception));
            e.printStackTrace();
            return;
        }

        if (jsonObj.has("status")) {
            // A value that cannot be read as a number comes back as 0, so it takes the error
            // branch.
            int status = jsonObj.optInt("status");
            if (status == 200) {
                dispatchFinish();
                dispatchSuccess(jsonObj);
            } else {
                // Status -18 shows a toast and logs out with a redirect, then still goes through
                // the normal finish, error and status dispatch.
                if (status == -18) {
                    ToastUtil.showText(ResourceUtils.getString(R.string.other_place_login));
                    LoginRedirect.logoutAndRedirect();
                }
                dispatchFinish();
                dispatchError(status, jsonObj.optString("msg"));
                dispatchStatus(status, jsonObj);
            }
        } else {
            // A body without "status" is treated as success.
            dispatchFinish();
            dispatchSuccess(jsonObj);
        }
    }
}
