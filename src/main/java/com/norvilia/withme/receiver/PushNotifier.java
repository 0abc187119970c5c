/*
 * Turns a push JSON payload into a system notification that opens PushDispatchActivity, with
 * extras chosen from the message type and ids. Only a logged-in user with a user id gets a
 * notification. Each notification takes a fresh id from the shared static counter and is recorded
 * with its message id in notificationMessages, which cancelNotificationsByMessage uses to remove
 * notifications for that message. When sound is wanted, the notification volume is raised just
 * before notify and lowered just after.
 */
package com.norvilia.withme.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.android.GroupMember;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.GroupMemberDbHelper;
import com.norvilia.withme.module.common.PushDispatchActivity;
import com.norvilia.withme.utils.StringUtil;

import org.json.JSONObject;

public class PushNotifier {
    /**
     * Starts at 12 << 10 = 12288 and is incremented before each notification, so the first one
     * uses 12289. The value is both the notification id and the PendingIntent request code, which
     * keeps each notification's intent separate under FLAG_UPDATE_CURRENT.
     */
    public static int notificationId = 12 << 10;

    /**
     * Maps a notification id to the message id it shows: the group message id, or else the node
     * message id. It is static and in memory only, so it lasts only as long as the process.
     */
    private static SparseArray<String> notificationMessages = new SparseArray<>();

    public static void showPushNotification(final Context context, final JSONObject json) {
        if (json == null || context == null) return;
        Logger.log("PushReceiver", json.toString());
        if (UserStore.getLoginType() < 1 || StringUtil.isBlank(UserStore.getUserId())) {
            return;
        }
        {
            // Sent for every push that passes the login check, before any field of the payload is
            // examined.
            context.sendBroadcast(new Intent("ACTION_UPDATE_INDEX"));
            String text = String.valueOf(json.optString("alert"));
            // optLong returns 0 for a missing or non-numeric key, so absent ids arrive as "0".
            // That is why every check below treats "0" and "-1" the same as blank.
            String nodeId = String.valueOf(json.optLong("nodeId"));
            String nodeMsgId = String.valueOf(json.optLong("nodeMsgId"));
            String groupId = String.valueOf(json.optLong("groupId"));
            String groupMsgId = String.valueOf(json.optLong("groupMsgId"));

            int msgType = json.optInt("msgType");
            Intent intent = new Intent(context, PushDispatchActivity.class);
            intent.addFlags(1 << 28);
            switch (msgType) {
                case 1:
                case 2:
                    // For types 1 and 2 the most specific id wins. A group message id gives type
                    // 6, otherwise a node message id gives type 2, otherwise a node id gives type
                    // 1. With none of them set, the intent carries no type. For example,
                    // groupMsgId 0 with nodeMsgId 55 sets nodeMsgId "55" and type 2.
                    if (StringUtil.isBlank(groupMsgId) || "-1".equals(groupMsgId) || "0".equals(groupMsgId)) {
                        if (StringUtil.isBlank(nodeMsgId) || "-1".equals(nodeMsgId) || "0".equals(nodeMsgId)) {
                            if (!(StringUtil.isBlank(nodeId) || "-1".equals(nodeId) || "0".equals(nodeId))) {
                                intent.putExtra("node_id", nodeId);
                                intent.putExtra("type", 1);
                            }
                        } else {
                            intent.putExtra("nodeMsgId", nodeMsgId);
                            intent.putExtra("type", 2);
                        }
                    } else {
                        intent.putExtra("groupMsgId", groupMsgId);
                        intent.putExtra("type", 6);
                    }
                    break;
                case 3:
                case 5:
                    // For types 3 and 5, a group id gives type 5. Without one, type 3 is set only
                    // when the alert ends with the fixed suffix tested here. Any other msgType
                    // adds no type extra.
                    if (StringUtil.isBlank(groupId) || "-1".equals(groupId) || "0".equals(groupId)) {
                        if (text.endsWith("添加您为好友")) {
                            intent.putExtra("type", 3);
                        }
                    } else {
                        intent.putExtra("group_id", groupId);
                        intent.putExtra("type", 5);
                    }
                    break;
                default:
                    break;
            }
            intent.putExtra("from_push", true);
            notificationId = notificationId + 1;

            String title = "";
            if (json.has("title")) {
                title = json.optString("title");
            }
            // A missing or blank title falls back to "With Me".
            if (StringUtil.isBlank(title)) {
                title = "With Me";
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_start_launcher).setLargeIcon(BitmapFactory.decodeResource(AppInitializer.appContext.getResources(), R.drawable.ic_launcher));
            notificationBuilder.setContentTitle(title).setContentText(text).setTicker(text);

            boolean needSound = true;
            // Sound is on by default. For a group push, the user's own membership row decides: a
            // disturb status of 0 keeps the sound and any other value mutes it. If no row is
            // found, the sound stays on.
            if (!StringUtil.isBlank(groupId) && !"-1".equals(groupId) && !"0".equals(groupId)) {
                GroupMember groupMember = GroupMemberDbHelper.getInstance(context).findSelf(groupId);
                if (groupMember != null) {
                    needSound = groupMember.getDisturbStatus() == 0;
                }
            }
            if (needSound) {
                // 提示音的资源 id
                notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131165191"), AudioManager.STREAM_NOTIFICATION);
                notificationBuilder.setDefaults(2);
            }
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setAutoCancel(true);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Stored under the same id passed to notify, so the cancel method can find it.
            notificationMessages.put(notificationId, StringUtil.isBlank(groupMsgId) || "-1".equals(groupMsgId) || "0".equals(groupMsgId) ? nodeMsgId : groupMsgId);

            // The raise and lower calls bracket notify only when the notification has sound.
            if (needSound) {
                raiseNotificationVolume();
            }
            manager.notify(notificationId, notificationBuilder.build());
            if (needSound) {
                lowerNotificationVolume();
            }
        }
    }

    /**
     * Moves the notification volume halfway toward the maximum, rounding down. For example,
     * current 3 with max 7 gives (3 + 7) / 2 = 5. A volume of 0 or 1 is left unchanged, so a muted
     * or nearly muted stream stays that way.
     */
    private static void raiseNotificationVolume() {
        AudioManager audioManager = (AudioManager) AppInitializer.appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            if (currentVolume > 1) {
                int gap = (currentVolume + audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)) / 2;
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, gap, AudioManager.FLAG_PLAY_SOUND);
            }
        }
    }

    /**
     * Sets the volume to 2·current − max, but no lower than max / 5, using the volume read at this
     * moment. After a raise from 3 to 5 with max 7 this gives 2·5 − 7 = 3, the old level. When the
     * raise rounded down, the result can differ: 4 rises to 5 and then drops to 3.
     */
    private static void lowerNotificationVolume() {
        AudioManager audioManager = (AudioManager) AppInitializer.appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            if (currentVolume > 1) {
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                int gap = Math.max(max / 5, 2 * currentVolume - max);
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, gap, AudioManager.FLAG_PLAY_SOUND);
            }
        }
    }

    /**
     * Cancels every notification whose stored message id equals message and removes its entry. The
     * i-- after removeAt keeps the loop from skipping the entry that shifts into slot i. A blank
     * message returns immediately.
     */
    public static void cancelNotificationsByMessage(Context context, final String message) {
        if (StringUtil.isBlank(message)) return;
        for (int i = 0; i < notificationMessages.size(); i++) {
            int key = notificationMessages.keyAt(i);
            if (message.equals(notificationMessages.get(key))) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(key);
                notificationMessages.removeAt(i);
                i--;
            }
        }
    }

}
