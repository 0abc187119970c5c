/*
 * Forces a logout. logoutAndRedirect posts to the main thread, clears the stored user while
 * keeping the mobile number, and starts LoginActivity with "isOut" set to true. startLogin only
 * delegates to LoginActivity.start.
 */
package com.norvilia.withme.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.module.login.LoginActivity;

public class LoginRedirect {
    public static void logoutAndRedirect() {
        if (AppInitializer.appContext == null) {
            return;
        }
        // Posting to the main looper lets callers on any thread use this; the context is checked
        // again inside because the runnable runs later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(AppInitializer.appContext==null)return;
                // The mobile number is read before clearUser and written back afterwards, so it
                // survives the clear.
                String mobile = UserStore.getMobile();
                UserStore.clearUser();
                UserStore.setMobile(mobile);
                Intent intent = new Intent(AppInitializer.appContext, LoginActivity.class);
                intent.putExtra("isOut", true);
                // NEW_TASK is required because the application context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppInitializer.appContext.startActivity(intent);
            }
        });
    }

    public static void startLogin(Activity activity) {
        LoginActivity.start(activity);
    }
}
