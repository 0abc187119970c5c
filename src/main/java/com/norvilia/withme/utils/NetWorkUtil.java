/*
 * Answers two connectivity questions through ConnectivityManager: whether any network is
 * connected, and a short text label for the active network.
 */
package com.norvilia.withme.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.norvilia.withme.app.config.AppInitializer;

public class NetWorkUtil {

    public enum NetworkSpeedMode {
        LOW,
        NORMAL,
        HIGH,
        UNKNOWN;
    }

    public static String TAG = NetWorkUtil.class.getSimpleName();

    private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Returns true as soon as any known network is CONNECTED, not only the active one. A null
     * context falls back to the application context, and a missing service gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        Context _context = context == null ? AppInitializer.appContext : context;
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
        if (networks != null) {
            for (int i = 0; i < networks.length; ++i) {
                if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static byte flag = 0;

    /**
     * The context must not be null. With no service or no active network the result is "".
     */
    public static String getNetworkDescription(Context context) {
        String description = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Wi-Fi gets just its type name.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    description = networkInfo.getTypeName();
                } else {
                    // Other networks get a label such as "MOBILE [<operator>#LTE]". The operator
                    // part and its '#' are left out when there is no TelephonyManager.
                    StringBuilder descrptionBuilder = new StringBuilder();
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    descrptionBuilder.append(networkInfo.getTypeName()).append(" [");
                    if (telephonyManager != null) {
                        descrptionBuilder.append(telephonyManager.getNetworkOperatorName()).append("#");
                    }
                    descrptionBuilder.append(networkInfo.getSubtypeName()).append("]");

                    return descrptionBuilder.toString();
                }
            }
        }
        return description;
    }

}
