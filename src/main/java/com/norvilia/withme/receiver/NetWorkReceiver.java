/*
 * Turns automatic uploads on when the device reports a network connection and off when it does
 * not. Every broadcast received passes NetWorkUtil.isNetworkConnected straight to
 * UploadController.setAutoUpload.
 */
package com.norvilia.withme.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvilia.withme.module.upload.nodeupload.UploadController;
import com.norvilia.withme.utils.NetWorkUtil;

public class NetWorkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetWorkUtil.isNetworkConnected(context);
        UploadController.setAutoUpload(connected);
    }
}
