/*
 * Posts and removes an ongoing-call status-bar notification whose tap reopens the call screen.
 * showCallNotification picks the text from the call state reported by NIMManager. It builds a
 * notification that launches TelChatCallActivity with a "resume" extra, and stores the
 * notification id in a static field. cancelCallNotification cancels by that field and then resets
 * it to 0, so cancelling does nothing unless a show has set the id since the last cancel.
 */
package com.norvilia.withme.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.dalriria.netease.nim.neteaselib.NIMManager;
import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.module.telchat.call.TelChatCallActivity;

public class CallNotificationHelper {

    /**
     * 0 means no notification is known to be posted; otherwise it holds the fixed id set by
     * showCallNotification.
     */
    private static int notificationId=0;

    public static void showCallNotification(Context context){
        // Returns early when the login type is 0 or there is no user id; notificationId is then
        // left unchanged.
        if(UserStore.getLoginType()==0||StringUtil.isBlank(UserStore.getUserId()))return;
        // A fixed id of 20480, so each call replaces the previous call notification instead of
        // adding another one.
        notificationId=20*1024;
        String text= ResourceUtils.getString(R.string.talking);
        // The incoming state is checked before the outgoing one; if neither is set, the default
        // "talking" text stays.
        if(NIMManager.getInstance().isCominInCall()){
            text= ResourceUtils.getString(R.string.comining);
        }else if (NIMManager.getInstance().isOutGoing()){
            text=ResourceUtils.getString(R.string.outgoing);
        }
        Intent resumeCallIntent=new Intent(context, TelChatCallActivity.class);
        resumeCallIntent.putExtra("resume",true);
        // NEW_TASK is needed because the given context need not be an Activity.
        resumeCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Priority 2 is NotificationCompat's maximum priority.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_start_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(AppInitializer.appContext.getResources(), R.drawable.ic_launcher))
                .setWhen(System.currentTimeMillis())
                .setContentTitle("With Me")
                .setContentText(text)
                .setPriority(2)
                .setTicker(text);

        // The request code equals the notification id, and FLAG_UPDATE_CURRENT refreshes the
        // extras of the existing PendingIntent instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                notificationId, resumeCallIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        // The notification stays after a tap, so only cancelCallNotification removes it.
        builder.setAutoCancel(false);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(null!=mNotificationManager){
            mNotificationManager.notify(notificationId,builder.build());
        }
    }

    public static void cancelCallNotification(Context context){
        // Nothing is recorded as posted, so there is nothing to cancel.
        if(notificationId==0)return;
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
        notificationId=0;
    }
}
