/*
 * Handles the reminder alarm broadcast. When the action is "alarm_receiver" and the user has the
 * alarm switched on, it shows a notification if another app is in front, and opens AlarmActivity
 * if the screen is locked. With that action it always schedules the next alarm, so a switched-off
 * alarm keeps its schedule. Tapping the notification opens PushDispatchActivity with type 4 and
 * the from_push flag.
 */
package com.norvilia.withme.receiver;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.module.alarm.AlarmActivity;
import com.norvilia.withme.module.common.PushDispatchActivity;
import com.norvilia.withme.utils.AlarmScheduler;
import com.norvilia.withme.utils.AppUtils;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * 8 << 11 is 16384. It serves as both the PendingIntent request code and the notification id,
     * so each new alarm notification replaces the previous one instead of stacking.
     */
    private static int notificationId = 8 << 11;

    private static String appName = "WithMe";

    private static String notificationText = "宝宝乖，宝宝快来写心情...  ≧ω≦";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("alarm_receiver".equals(action)) {
            boolean isopen = UserStore.isAlarmOpen();
            if (isopen) {
                handleAlarm(context);
            }
            // Outside the isopen check, so rescheduling happens even when the alarm is off.
            AlarmScheduler.refreshNextAlarm();
        }
    }

    private void handleAlarm(Context context) {
        // Only the notification depends on another app being on top; showAlarmActivity is called
        // regardless.
        if (AppUtils.isOtherAppOnTop(AppInitializer.appContext)) {
            showNotification(context);
        }
        showAlarmActivity(context);
    }

    /**
     * Starts AlarmActivity only while the keyguard restricts input; when the device is unlocked
     * this does nothing. FLAG_ACTIVITY_NEW_TASK is required because the context is not an
     * activity. A null context falls back to the app context.
     */
    private void showAlarmActivity(Context context) {
        if (context == null) {
            context = AppInitializer.appContext;
        }

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            Intent intent = new Intent(context, AlarmActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    private void showNotification(Context context) {
        Intent notificationIntent = new Intent(context, PushDispatchActivity.class);
        notificationIntent.putExtra("type", 4);
        notificationIntent.addFlags(1 << 28);
        notificationIntent.putExtra("from_push", true);
        // FLAG_UPDATE_CURRENT with the fixed request code reuses a single PendingIntent and
        // replaces its extras with these.
        PendingIntent intent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.drawable.ic_start_launcher).setLargeIcon(BitmapFactory.decodeResource(AppInitializer.appContext.getResources(), R.drawable.ic_launcher));
        notificationBuilder.setWhen(System.currentTimeMillis()).setContentTitle(appName).setContentText(notificationText).setPriority(2).setTicker(notificationText);

        // 提示音的资源 id
        notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131165184"));
        notificationBuilder.setDefaults(2);
        notificationBuilder.setContentIntent(intent);
        // The notification disappears when tapped.
        notificationBuilder.setAutoCancel(true);

        Notification notification = notificationBuilder.build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);
    }

}
