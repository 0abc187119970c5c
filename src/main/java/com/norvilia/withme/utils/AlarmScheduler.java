/*
 * Arms an alarm that broadcasts the action "alarm_receiver" each day at 20:45:20 local time.
 * scheduleDailyAlarm stores the context and AlarmManager in static fields, and refreshNextAlarm
 * reuses them, so it must be called only after scheduleDailyAlarm has run. From Android M the
 * alarm is a one-shot allowed to fire while idle. On Lollipop it is an alarm clock, and on older
 * versions a repeating alarm every 24 hours. computeTriggerTime picks the next occurrence of the
 * fixed time.
 */
package com.norvilia.withme.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.norvilia.withme.app.config.AppInitializer;

import java.util.Calendar;
import java.util.Locale;

public class AlarmScheduler {

    private static Context appContext;
    private static AlarmManager alarmManager;

    public static void scheduleDailyAlarm(Context context) {
        // A null context falls back to the application context from AppInitializer.
        appContext = context == null ? AppInitializer.appContext : context;
        alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("alarm_receiver");
        // The request code 2016 and the action identify the PendingIntent, so the cancel that
        // follows removes the alarm set by an earlier call and only one stays pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 2016, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        long triggerAtMillis = computeTriggerTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(triggerAtMillis);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This alarm fires once, so the next day's alarm must be armed again through
            // refreshNextAlarm.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, pendingIntent), pendingIntent);
        } else {
            // Before Lollipop a single repeating alarm covers every day, which is why
            // refreshNextAlarm does nothing on those versions.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * Cancels the pending alarm and arms the next one-shot alarm, logging the chosen date and
     * time.
     */
    public static void refreshNextAlarm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent();
            intent.setAction("alarm_receiver");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 2016, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(pendingIntent);
            long triggerAtMillis = computeTriggerTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(triggerAtMillis);
            Log.i("test", "setNextAlarm~ year=" + calendar.get(Calendar.YEAR) + ",month=" + calendar.get(Calendar.MONTH)
                    + ",day=" + calendar.get(Calendar.DAY_OF_MONTH) + ",hour=" + calendar.get(Calendar.HOUR_OF_DAY) + ",minute="
                    + calendar.get(Calendar.MINUTE) + ",second=" + calendar.get(Calendar.SECOND));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, pendingIntent), pendingIntent);
            }
        }
    }

    /**
     * For example, at 21:00 today's 20:45:20 has passed, so the result is 20:45:20 tomorrow. At
     * 10:00 it is 20:45:20 today.
     */
    private static long computeTriggerTime() {
        Calendar today = Calendar.getInstance(Locale.getDefault());
        today.setTimeInMillis(System.currentTimeMillis());
        today.set(Calendar.HOUR_OF_DAY, 20);
        today.set(Calendar.MINUTE, 45);
        today.set(Calendar.SECOND, 20);

        // already past today's trigger time: move to the next day
        if (today.getTimeInMillis() <= System.currentTimeMillis()) {
            // Calendar is lenient by default, so on the last day of a month DAY_OF_MONTH + 1 rolls
            // over to the 1st of the next month.
            today.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) + 1);
        }
        Log.i("test", "getTriggerAtMillis: tick=" + today.getTimeInMillis());
        return today.getTimeInMillis();
    }
}
