/*
 * Forwards screen-on and screen-off broadcasts to a single ScreenStateListener.
 * setScreenStateListener both stores the listener and registers the receiver, so no events arrive
 * before it is called. unregister detaches the receiver from the same context it was registered
 * on.
 */
package com.norvilia.withme.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;

public class ScreenStateMonitor {
    private ScreenStateListener listener;
    private Context context;
    private ScreenBroadcastReceiver screenBroadcastReceiver;
    /**
     * Looked up by reflection in the constructor. Because the field is static, each new monitor
     * overwrites the shared value. A failed lookup is only printed and leaves the field as it was.
     */
    private static Method isScreenOnMethod;

    public ScreenStateMonitor(Context context) {
        this.context = context;
        screenBroadcastReceiver = new ScreenBroadcastReceiver();
        try {
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
        } catch (NoSuchMethodException e) {
            System.out.println("API<7不可使用使用");
        }
    }

    public void setScreenStateListener(ScreenStateListener listener) {
        this.listener = listener;
        // Registration happens here rather than in the constructor, so the receiver never runs
        // while listener is still null.
        registerListener();
    }

    private void registerListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenBroadcastReceiver, filter);
    }

    /**
     * Requires a prior setScreenStateListener call; Android throws IllegalArgumentException when
     * unregistering a receiver that was never registered.
     */
    public void unregister() {
        context.unregisterReceiver(screenBroadcastReceiver);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        /**
         * Holds the most recent action; only the current onReceive call reads it.
         */
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            }
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

    }
}
