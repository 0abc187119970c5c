/*
 * Lets HTTP_REQUEST.execute send a request with no caller callback: the success, error and finish
 * hooks all do nothing, so the reply is dropped.
 */
package com.norvilia.withme.http;

import org.json.JSONObject;

/**
 * ResponseCallback that does nothing by default; callers override only what they need.
 */
public class EmptyHttpCallback extends ResponseCallback {
    @Override
    public void onSuccess(JSONObject json) {
    }

    @Override
    public void onError(int code, String msg) {
    }

    @Override
    public void onFinish() {
    }
}
