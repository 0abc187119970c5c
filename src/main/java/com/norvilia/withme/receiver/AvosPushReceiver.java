/*
 * Reads the push payload, a JSON string in the "com.avos.avoscloud.Data" extra, and hands it to
 * PushNotifier.showPushNotification. Any failure is caught and logged, such as missing extras, a
 * missing key or malformed JSON, so such a push produces no notification.
 */
package com.norvilia.withme.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalriria.uikit.log.Logger;

import org.json.JSONObject;

public class AvosPushReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject json;
        try {
            json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
            Logger.d("AvosPushReceiver", "json: " + json);
            PushNotifier.showPushNotification(context, json);
        } catch (Exception e) {
            Logger.log("AvosPushReceiver", "JSONException: " + e.getMessage());
        }
    }


}
